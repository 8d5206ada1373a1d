/*
 * Frame layout whose constructors all funnel into initAttrs and then the initView hook, handing
 * subclasses an inflater and the attribute set, or null when built from code.
 */
package com.vallenix.android.zebraenglish.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.yuantiku.android.common.injector.IViewHolder;

public class YtkFrameLayout extends FrameLayout implements IViewHolder {

    public YtkFrameLayout(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public YtkFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    @SuppressLint("NewApi")
    public YtkFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Empty hook that runs inside the constructor, before any subclass field initializers, so
     * values a subclass sets here must not also be given initializers, or those would overwrite
     * them.
     */
    public void initView(Context context,
                            LayoutInflater inflater,
                            @Nullable AttributeSet attributeSet){
    }

    public void initAttrs(Context context, @Nullable AttributeSet attributeSet){
        initView(context, LayoutInflater.from(context), attributeSet);
    }
}
