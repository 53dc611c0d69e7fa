/*
 * A configurable form of ScaleYTextView that draws one line of text sized as a fraction of the
 * measured height. The ratio, a divisor for the vertical metric shift, and right alignment can be
 * set from XML attributes. Only the AttributeSet constructor reads them, so the code-only
 * constructor keeps 0.32, 2 and centred text.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.weltevo.bmicalculator.R;

public class ScaleYTextViewPercent extends TextView {
    private Paint paint;
    private String text;
    private float textX;
    private float textY;
    private float sizeRatio = 0.32f;
    /**
     * 2 centres the glyph box. For typical fonts, a larger divisor shrinks the downward shift and
     * raises the text, while 1 doubles the shift.
     */
    private float verticalDivisor = 2;
    private boolean alignRight = false;

    public ScaleYTextViewPercent(Context context) {
        super(context);
    }

    public ScaleYTextViewPercent(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ScaleYTextViewPercent, 0, 0);
        try {
            sizeRatio = arr.getFloat(R.styleable.ScaleYTextViewPercent_ratio, sizeRatio);
            verticalDivisor = arr.getFloat(R.styleable.ScaleYTextViewPercent_divisor, verticalDivisor);
            alignRight = arr.getBoolean(R.styleable.ScaleYTextViewPercent_alignRight, alignRight);
        } finally {
            arr.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        // Writes into the TextView's own paint. With a measured height of 100 the text size is 32.
        paint.setTextSize(this.getMeasuredHeight() * sizeRatio);
        textY = this.getHeight()/2 - (paint.descent() + paint.ascent())/verticalDivisor;
        text = this.getText().toString();

        // Right alignment ends the text exactly at the view's right edge, with no padding taken
        // off.
        if (alignRight) textX = this.getWidth() - paint.measureText(text);
        else textX = this.getWidth()/2 - paint.measureText(text)/2;

        canvas.drawText(text, textX, textY, paint);
    }

}
