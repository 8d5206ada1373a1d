/*
 * Holds a ratio and which side is given, and turns a view's measured size into a pair of exact
 * measure specs whose other side is that ratio times the given one.
 */
package com.vallenix.android.zebraenglish.ui.layout;

import android.view.View;

public class AspectRatio {

    public double ratio;

    public boolean useWidth;

    /**
     * 根据给定的长按宽比，计算另一个没有给定的;
     */
    public final int applyRatio(int orig) {
        // The cast truncates toward zero: ratio 0.5625 with orig 1080 gives 607.5, which is
        // returned as 607.
        double ret = ratio * orig;
        return (int) ret;
    }

    /**
     * Reads the view's current measured size, so it must run after a first measure pass; index 0
     * holds the width spec and index 1 the height spec.
     */
    public int[] measureWithRatio(View view) {
        int[] specs = new int[2];
        if (useWidth) {
            int width = view.getMeasuredWidth();
            int height = applyRatio(width);
            specs[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            specs[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            int height = view.getMeasuredHeight();
            int width = applyRatio(height);
            specs[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            specs[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        return specs;
    }
}
