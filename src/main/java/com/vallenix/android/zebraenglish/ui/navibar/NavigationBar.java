/*
 * Base for a bar with optional left, right and title views inside a relative layout. Construction
 * first reads attributes (view ids, background, title colour, divider flag), then inflates the
 * subclass's layout into this view, pins the three children into place, adds a bottom divider and
 * colours, and finally calls the subclass's initContent. Subclasses supply the layout id and
 * content setup; getLayoutId is called after readAttributes, so it can depend on the values read.
 */
package com.vallenix.android.zebraenglish.ui.navibar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.android.zebraenglish.ui.layout.YtkRelativeLayout;

import unnamed.ToggleBarColors;
import unnamed.ToggleBarDimens;
import unnamed.ToggleBarIds;
import unnamed.ToggleBarStyleables;
import unnamed.DisplayUtils;

public abstract class NavigationBar extends YtkRelativeLayout {

    public View leftView, rightView, titleView, bottomDivider;
    /**
     * Resource ids looked up among the inflated children; zero means that slot is skipped.
     */
    public int leftViewId, rightViewId, titleViewId;

    public int backgroundRes;
    public int titleColorRes;
    public boolean showBottomDivider;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(Context context, LayoutInflater inflater, AttributeSet attributeSet) {
        // Order matters: the parent call reads attributes that getLayoutId and initBar use,
        // inflation must come before initBar looks children up by id, and initContent runs last on
        // fully placed views.
        super.initView(context, inflater, attributeSet);
        inflater.inflate(getLayoutId(), this, true);
        initBar();
        initContent();
    }

    @Override
    public void readAttributes(AttributeSet attributeSet) {
        super.readAttributes(attributeSet);

        // Missing attributes fall back to the stock ids and colours shown here, and the divider
        // defaults to shown; the array is recycled once all values are copied out.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, ToggleBarStyleables.NavigationBar, 0, 0);
        leftViewId = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarLeft, ToggleBarIds.ytknavibar_left);
        rightViewId = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarRight, ToggleBarIds.ytknavibar_right);
        titleViewId = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarTitle, ToggleBarIds.ytknavibar_title);
        backgroundRes = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarBackgroundColor, ToggleBarColors.bg_001);
        titleColorRes = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarTitleColor, ToggleBarColors.black);
        showBottomDivider = typedArray.getBoolean(ToggleBarStyleables.NavigationBar_navibarShowBottomDivider, true);
        typedArray.recycle();
    }

    public abstract int getLayoutId();

    public abstract void initContent();

    /**
     * The casts assume each child's params are RelativeLayout params, which holds for children
     * inflated into this layout; setLayoutParams is called again so the added rules trigger a new
     * layout. Left and right are centred vertically against their edges, while the title is only
     * centred horizontally.
     */
    public final void layoutChildren() {
        if (leftViewId != 0) {
            leftView = findViewById(leftViewId);
            if (leftView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                leftView.setLayoutParams(layoutParams);
            }
        }
        if (rightViewId != 0) {
            rightView = findViewById(rightViewId);
            if (rightView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rightView.setLayoutParams(layoutParams);
            }
        }
        if (titleViewId != 0) {
            titleView = findViewById(titleViewId);
            if (titleView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Runs after inflation, so children can be found by id. The divider is added after the
     * inflated children, so it is the last child and draws above them, spanning the full width at
     * the bottom.
     */
    public final void initBar() {
        layoutChildren();

        if (showBottomDivider) {
            bottomDivider = new View(getContext());
            RelativeLayout.LayoutParams lpDivider =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtils.dimenToPx(ToggleBarDimens.divider_height));
            lpDivider.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomDivider.setLayoutParams(lpDivider);
            addView(bottomDivider);
        }
        // The title colour is applied only when the title view is a TextView; instanceof is also
        // false for null.
        setBackgroundResource(backgroundRes);
        if (titleView != null && (titleView instanceof TextView)) {
            ((TextView) titleView).setTextColor(getResources().getColor(titleColorRes));
        }
        if (bottomDivider != null) {
            bottomDivider.setBackgroundResource(ToggleBarColors.bg_010);
        }
    }
}
