/*
 * Relative layout that routes every constructor through initView, reads attributes through the
 * readAttributes hook, and can force its size to an aspect ratio. Attributes are read in initView
 * when an attribute set is present; otherwise generateLayoutParams passes the attribute sets it
 * receives during child inflation to readAttributes. onMeasure measures once normally and, when a
 * ratio is set, measures again with exact specs.
 */
package com.vallenix.android.zebraenglish.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.yuantiku.android.common.injector.IViewHolder;

public class YtkRelativeLayout extends RelativeLayout implements IViewHolder {

    public AspectRatio ratio;

    public boolean attrsRead = false;

    public YtkRelativeLayout(Context context) {
        super(context);
        initLayout(context, null);
    }

    public YtkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public YtkRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs);
    }

    public void initView(Context context,
                            LayoutInflater inflater,
                            AttributeSet attributeSet) {
        if (attributeSet != null) {
            attrsRead = true;
            readAttributes(attributeSet);
        }
    }

    public void initLayout(Context context, AttributeSet attributeSet) {
        initView(context, LayoutInflater.from(context), attributeSet);
    }

    public void readAttributes(AttributeSet attributeSet) {}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass sets the measured size that measureWithRatio reads; the second replaces
        // it with exact width and height specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio != null) {
            int[] specs = ratio.measureWithRatio(this);
            super.onMeasure(specs[0], specs[1]);
        }
    }

    public void setRatio(AspectRatio ratio) {
        this.ratio = ratio;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        if (!attrsRead) {
            readAttributes(attrs);
        }
        return super.generateLayoutParams(attrs);
    }
}
