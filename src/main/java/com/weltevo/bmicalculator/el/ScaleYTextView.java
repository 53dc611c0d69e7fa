/*
 * A TextView that replaces the normal text drawing with one line of text at 80% of its measured
 * height, centred vertically using font metrics. It centres the text horizontally only when
 * gravity is exactly CENTER or CENTER_HORIZONTAL, and otherwise starts at x = 0.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ScaleYTextView extends TextView {
    private Paint paint;
    private String text;
    private float textX;
    private float textY;

    public ScaleYTextView(Context context) {
        super(context);
    }

    public ScaleYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // draws the text with a size taken from the view's height
    @Override
    protected void onDraw(Canvas canvas) {
        // This is the TextView's own paint, so the size and colour set here stay on it.
        paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.setTextSize(this.getMeasuredHeight() * 0.8f);
        // ascent is negative and descent positive. Subtracting their midpoint centres the glyph
        // box on the view.
        textY = this.getHeight()/2 - (paint.descent() + paint.ascent())/2;
        text = this.getText().toString();

        // Exact comparison: combined values such as CENTER_HORIZONTAL|TOP fall through to left
        // alignment.
        if (this.getGravity()==Gravity.CENTER || this.getGravity()==Gravity.CENTER_HORIZONTAL) {
            textX = this.getWidth()/2 - paint.measureText(text)/2;
        } else { // otherwise draw from the left edge
            textX = 0;
        }
        canvas.drawText(text, textX, textY, paint);
    }

}
