/*
 * Draws a fixed BMI gauge dial. First come coloured pie segments with rotated category names. A
 * light disc then masks their inner part, and boundary numbers are printed on that disc along a
 * 240° arc starting at 150°. A white centre disc with a grey outline on the same arc goes on top.
 * All geometry is recomputed from the current width on every onDraw, so the float fields are only
 * scratch values shared between steps. onMeasure forces the height to 3/4 of the width, and
 * setValues swaps the boundary numbers and requests a redraw.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltevo.bmicalculator.R;
import com.weltevo.bmicalculator.helpers.BmiColors;

public class ChartBMI extends View {
    private Paint paint;
    private RectF arcBounds;

    private float size;
    private float center;
    private float radius;
    private float innerInset;
    private float labelX;
    private float labelY;

    private String [] categoryLabels;
    /**
     * Its length sets the segment count. categoryLabels and values must have at least this many
     * entries, because both are indexed by segment.
     */
    private final int[] segmentColors = BmiColors.colors;
    private final int sweepAngle = BmiColors.colorStep;
    /**
     * Only indices 1 up to segmentColors.length - 1 are printed, so index 0 never shows.
     */
    private float[] values = {0, 18.5f, 25, 30};

    private final int labelColor = Color.WHITE;
    private final int innerColor = Color.parseColor("#F2F2F2");
    private final int valueColor = Color.parseColor("#333333");
    private final int centerColor = Color.WHITE;
    private final int outlineColor = Color.parseColor("#CECECE");

    public ChartBMI(Context context) {
        super(context);
        initView(context);
    }

    public ChartBMI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Read once from a single comma-separated string resource. The draw loop indexes it by
        // segment number.
        categoryLabels = context.getResources().getString(R.string.bmi_category).split(",");

        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 402px-wide view: size is 400, centre 200, label radius 150 and text size 20. The
        // arc ending at 30° bottoms out at y = 0.75 * size, which fits the height set by
        // onMeasure.
        size = getWidth()-2;
        arcBounds.set(1, 0, size, size);
        center = size/2;
        radius = center*0.75f;
        paint.setTextSize((float) (center * 0.3 / 3));

        // draw chart
        for (int i=0; i<segmentColors.length; i++) {
            paint.setColor(segmentColors[i]);
            canvas.drawArc(arcBounds, 150 + sweepAngle*i, sweepAngle, true, paint);
            // Negating both cos and sin puts label i at canvas angle 180 + sweepAngle*i, which is
            // 30° past the start of segment i. At i = 0 the label sits directly left of the
            // centre.
            labelX = center - (float) (radius * Math.cos(sweepAngle*i*Math.PI/180));
            labelY = center - (float) (radius * Math.sin(sweepAngle*i*Math.PI/180));
            // save/restore keeps each rotation from carrying over to the next segment.
            canvas.save();
            // Rotating by sweepAngle*i - 90 lays the text along the circle's tangent. At i = 0 it
            // reads bottom to top.
            canvas.rotate((sweepAngle*i - 90), labelX, labelY);
            paint.setColor(labelColor);
            canvas.drawText(categoryLabels[i], labelX, labelY, paint);
            canvas.restore();
        }

        // inner circle
        radius = size*0.6f;
        // Centres a square whose side is 0.6 * size inside the outer square.
        innerInset = (size-radius)/2;
        arcBounds.set(innerInset, innerInset, radius+innerInset, radius+innerInset);
        paint.setColor(innerColor);
        canvas.drawArc(arcBounds, 150, 240, true, paint);

        // bmi category numbers
        radius *= 0.438f;
        // radius is now about 0.263 * size. For size 400 that is about 105px, giving a text size
        // of about 13.
        paint.setTextSize((float) (radius * 0.25)/2);
        paint.setColor(valueColor);
        for (int i=1; i<segmentColors.length; i++) {
            // The canvas angle works out to 150 + sweepAngle*i, the start of segment i. Each
            // number therefore sits on the edge between segments i-1 and i.
            labelX = center - (float) (radius * Math.cos((sweepAngle*i-30)*Math.PI/180));
            labelY = center - (float) (radius * Math.sin((sweepAngle*i-30)*Math.PI/180));
            canvas.save();
            // As above, the rotation is the label angle minus 90, so the text follows the tangent.
            canvas.rotate(sweepAngle*i - 120, labelX, labelY);
            // String.format uses the default locale, so the decimal separator may be a comma.
            canvas.drawText(String.format("%.1f", values[i]), labelX, labelY, paint);
            canvas.restore();
        }

        // center circle
        radius = size*0.5f;
        innerInset = (size-radius)/2;
        arcBounds.set(innerInset, innerInset, radius+innerInset, radius+innerInset);
        paint.setColor(centerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(arcBounds, 0, 360, true, paint);
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        // useCenter is false, so only the arc itself is stroked, with no radii back to the centre.
        canvas.drawArc(arcBounds, 150, 240, false, paint);

        // Restored because the shared paint would otherwise still be in STROKE. The next onDraw
        // fills its segments without setting a style.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the height spec. Three quarters of the width exactly reaches the lowest point of
        // the 150° to 390° arc.
        int w=(int)(0.75*MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setValues(float[] values) {
        this.values = values;
        // redraw the display
        invalidate();
    }
}
