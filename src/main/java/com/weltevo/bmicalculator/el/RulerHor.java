/*
 * Draws a horizontal ruler whose ticks hang from the top edge, spaced 7dp apart. Every fifth tick
 * is longer, and every tenth is full length with the number i/10 centred below it. onMeasure picks
 * 400 or 880 labelled units from the "wide" XML attribute. It also sets tickCount and a width of
 * exactly one spacing per tick, so onDraw depends on measurement having run first.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltevo.bmicalculator.R;

public class RulerHor extends View {

    private final float density = getResources().getDisplayMetrics().density;
    private Paint paint;
    private float majorTickLength;
    private float tickLength;
    private float labelY;
    private float tickX;
    private float labelSize;
    private int tickCount;
    private int height;
    private int scaleLength;

    /**
     * Counted in labelled units, with ten ticks per unit.
     */
    private final int shortScale = 400;
    private final int longScale = 880;
    private final float tickSpacing = dpToPx(7);
    private final float minorTickRatio = 1f / 2;
    private final float mediumTickRatio = 4f / 5;
    private final float majorTickRatio = 1f;
    private final float minLabelSize = 14;

    /**
     * Only the AttributeSet constructor reads this, so the code-only constructor keeps the short
     * scale.
     */
    private boolean wide = false;

    public RulerHor(Context context) {
        super(context);
        initPaint();
    }

    public RulerHor(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RulerHor, 0, 0);
        try {
            wide = arr.getBoolean(R.styleable.RulerHor_wide, wide);
        } finally {
            arr.recycle();
        }

        initPaint();
    }

    private float dpToPx(float dp) {
        return dp * density;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    private float pxToDp(float px) {
        return px / density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        height = getHeight();
        // height / 3 is int division. With height 90 and density 2, the major tick is 30 and the
        // label size starts at 20px (10dp). That is raised to 28px, and labelY becomes 45 + 14 =
        // 59.
        majorTickLength = height / 3;

        labelSize = (height - majorTickLength * majorTickRatio)/3f;
        if (pxToDp(labelSize) < minLabelSize) labelSize = (int)dpToPx(minLabelSize);
        labelY = height / 2 + labelSize/2f;
        paint.setTextSize(labelSize);

        for (int i = 0; i <= tickCount; i++) {
            // Starts at half length; multiples of 10 get full length and multiples of 5 get 4/5.
            tickLength = majorTickLength * minorTickRatio;
            if (i%10 == 0) tickLength = majorTickLength * majorTickRatio;
            else if (i%5 == 0) tickLength = majorTickLength * mediumTickRatio;

            tickX = i * tickSpacing;
            canvas.drawLine(tickX, 0, tickX, tickLength, paint);

            // Integer division, so tick 40 is labelled "4".
            if (i%10 == 0) canvas.drawText(String.format("%d",i/10), tickX, labelY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (wide) scaleLength=longScale;
        else scaleLength=shortScale;

        tickCount = 10 * scaleLength;

        // tickCount + 1 ticks fit because tick i sits at i * tickSpacing. The height is taken from
        // the spec size whatever its mode.
        setMeasuredDimension((int)(tickSpacing*scaleLength*10f), h);
    }
}
