/*
 * Wraps a vertical ruler and reads the value at the viewport's centre, measured down from maxValue
 * at the top. set maps a value back to a scroll offset and scrolls there. onLayout reapplies the
 * stored value once the height is known.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RulerVerScroll extends ScrollView {
    private final float density = getResources().getDisplayMetrics().density;
    private final float tickSpacing = dpToPx(7);

    private int scrollY = 0;
    private float height;
    private float value = 0;
    private float offset;

    /**
     * Defaults to 0, and the caller must set it. It has to equal the contained ruler's scale
     * length for readings to match labels.
     */
    public int maxValue;

    public RulerVerScroll(Context context) {
        super(context);
    }

    public RulerVerScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float dpToPx(float dp){
        return dp*density;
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
        height = getHeight();
        // For example, with maxValue 280, height 1000 and spacing 21, t = 22600 gives 280 - 23100
        // / 210 = 170.
        value = maxValue - ((height/2 + t)/tickSpacing)/10;
        scrollY = t;

        super.onScrollChanged(l, t, oldLeft, oldTop);
    }

    public void set(float val) {
        height = getHeight();
        this.offset = (maxValue-val)*10*tickSpacing - height/2;
        // The cast drops the fraction. scrollTo clamps to the range and, on a change,
        // onScrollChanged recomputes value from the actual position.
        scrollY = (int)offset;
        this.value = val;
        scrollTo(0, scrollY);
    }
}
