/*
 * Wraps a horizontal ruler and turns its scroll offset into the value under the viewport's centre,
 * in labelled units of ten ticks. set does the reverse mapping and scrolls there. onLayout
 * reapplies the stored value, because set needs the real width.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class RulerHorScroll extends HorizontalScrollView {
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Must match RulerHor's spacing so that readings agree with its labels.
     */
    private final float tickSpacing = dpToPx(7);

    private int scrollX = 0;
    private float width;
    private float value = 0;
    private float offset;

    public RulerHorScroll(Context context) {
        super(context);
    }

    public RulerHorScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float dpToPx(float dp) {
        return dp * density;
    }

    public float get() {
        return value;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        set(this.value);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldLeft, int oldTop) {
        width = getWidth();
        // For example, with width 1000 and spacing 21, l = 14200 gives (500 + 14200) / 21 / 10 =
        // 70.0.
        value = ((width/2 + l)/tickSpacing)/10;
        scrollX = l;

        super.onScrollChanged(l, t, oldLeft, oldTop);
    }

    public void set(float val) {
        width = getWidth();
        // This is the inverse of onScrollChanged: val 70 gives 700 * 21 - 500 = 14200.
        this.offset = (val*10)*tickSpacing - width/2;
        // Rounded, not truncated: the reading that comes back becomes the weight, so a truncated
        // pixel would pull each 0.1 step of the save dialog below its value.
        scrollX = Math.round(offset);
        this.value = val;
        // scrollTo clamps to the scrollable range. When the position changes, onScrollChanged
        // replaces value with the reading where the view landed.
        scrollTo(scrollX, 0);
    }
}
