/*
 * Draws a vertical ruler with ticks reaching in from the left edge, 7dp apart. Labels count down
 * from scaleLength at the top to 0 at the bottom. Tick i is drawn at y = i * spacing, but the
 * label for i/10 goes at the mirrored row tickCount - i; both rows get the same tick type because
 * tickCount is a multiple of 10. With the "feet" attribute the scale is 110 units. Every twelfth
 * label then reads "Nft" in red, and the others show the remainder modulo 12.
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

public class RulerVer extends View{
    private final float density = getResources().getDisplayMetrics().density;
    private int viewWidth;
    private Paint paint;
    private float majorTickLength;
    private float tickX;
    private float labelSize;
    private float tickY;
    private int tickCount;
    private int currentValue;

    private final int longScale = 280;
    private final int shortScale = 110;
    /**
     * Set only in the constructors: 280 normally, and 110 when the feet attribute is on.
     */
    private final int scaleLength;
    private final float tickSpacing = dpToPx(7);
    private final float minorTickRatio = 1f / 2;
    private final float mediumTickRatio = 4f / 5;
    private final float majorTickRatio = 1f;
    private final float minLabelSize = 14;
    private final int warningColor = Color.parseColor("#C40707");

    public RulerVer(Context context) {
        super(context);
        scaleLength = longScale;
        initPaint();
    }

    public RulerVer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RulerVer, 0, 0);
        try {
            // The field initialiser for feetMode has already run before this line, so this value
            // wins.
            feetMode = arr.getBoolean(R.styleable.RulerVer_feet, feetMode);
        } finally {
            arr.recycle();
        }

        if (feetMode) scaleLength = shortScale;
        else scaleLength = longScale;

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

    private boolean feetMode = false;

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        // Int division, so the major tick length is truncated to a whole pixel.
        majorTickLength = viewWidth / 3;

        labelSize = ((viewWidth - majorTickLength * majorTickRatio))/3;
        if (pxToDp(labelSize) < minLabelSize) labelSize = (int)dpToPx(minLabelSize);
        paint.setTextSize(labelSize);

        for (int i = tickCount; i >= 0; i--) {
            // Defaults to minor length; overwritten below for multiples of 5 and 10.
            tickX = (majorTickLength * minorTickRatio);
            if (i%10 == 0) {
                currentValue = i/10;
                String tenthLabel = String.format("%d",currentValue);
                if (feetMode) {
                    if (currentValue % 12 == 0) {
                        // In feet mode, value 60 prints "5ft" and 65 prints "5".
                        tenthLabel = String.format("%dft", (currentValue/12));
                        paint.setColor(warningColor);
                    } else {
                        tenthLabel = String.format("%d", currentValue%12);
                    }
                }
                tickX = (majorTickLength * majorTickRatio);
                // Mirrored position: with tickCount 2800, i = 2800 (label 280) lands near the top
                // and i = 0 at the bottom. Adding labelSize/3 lowers the baseline toward the tick.
                tickY = tickSpacing * (tickCount - i) + labelSize/3;
                canvas.drawText(tenthLabel, viewWidth/2 + labelSize/2, tickY, paint);
            } else if (i % 5 == 0) {
                tickX = (majorTickLength * mediumTickRatio);
            }
            //else: tickX remains minorTickRatio from top

            tickY = tickSpacing * i;
            paint.setColor(Color.BLACK);
            canvas.drawLine(0, tickY, tickX, tickY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        tickCount = 10 * scaleLength;
        // Sets tickCount before any draw. The height gives one spacing per tick, for example 7dp *
        // 2800.
        setMeasuredDimension(w, (int)(tickSpacing*scaleLength*10f));
    }
}
