/*
 * Draws the needle and BMI readout that go with ChartBMI's dial, using the same 3/4 height rule.
 * The readout is a grey title and the coloured value, drawn unrotated below the centre. setPointer
 * clamps the angle, stores the text and colour, then invalidates. onDraw builds a triangular
 * pointer path once and rotates it about the centre. A needleAngle of 0 to 240 maps onto rotations
 * of -120° to +120°.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltevo.bmicalculator.R;
import com.weltevo.bmicalculator.helpers.BmiColors;

public class ChartPointerBMI extends View {
    private Paint paint;
    private RectF arcBounds;
    private Path pointerPath;

    /**
     * Must be declared before pointerWidth. Field initialisers run in textual order, so
     * pointerWidth would otherwise multiply by 0.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private float pointerWidth = dpToPx(7);

    private String title;
    private float size;
    private float centerX;
    private float centerY;
    private float radius;
    private float titleSize;
    private float minTextSize;

    /**
     * Cleared once the path is built, so the pointer keeps the geometry of the first draw that had
     * a size.
     */
    private boolean pathPending = true;

    private final int fillColor = Color.BLACK;
    private int valueColor = Color.BLACK;
    private int titleColor = Color.parseColor("#AAAAAA");
    private String bmiValue = "25";
    /**
     * At the default value the draw rotation is -30°, so the needle leans left of straight up.
     */
    private float needleAngle = 90f;



    public ChartPointerBMI(Context context) {
        super(context);
        minTextSize = dpToPx(12);
        initViews(context);
    }

    public ChartPointerBMI(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTextSize = dpToPx(12);
        initViews(context);
    }

    private float dpToPx(float dp) {
        return dp*density;
    }

    private void initViews(Context context) {
        title = context.getResources().getString(R.string.your_bmi);

        paint = new Paint();
        arcBounds = new RectF();
        pointerPath = new Path();

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        pointerPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public float getUnitWidth() {
        // Computed entirely in int arithmetic, so the result is truncated. A width of 402 gives
        // 22.0, not 22.2.
        return (getWidth()-2)/2/9;
    }

    public void setPointer(float needleAngle, String bmiValue, int colorIndex) {
        // Clamped to 0 to 240; for example, -5 becomes 0 and 300 becomes 240.
        this.needleAngle = (needleAngle<0) ? 0 : (needleAngle>240) ? 240 : needleAngle;
        this.bmiValue = bmiValue;
        // An index into BmiColors.colors, not a colour value.
        this.valueColor = BmiColors.colors[colorIndex];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        size = getWidth()-2;
        centerX = size / 2;
        centerY = centerX;
        arcBounds.set(1, 0, size, size);

        if (pathPending && size>0) { // build the pointer once, as soon as the view has a size
            // The triangle's tip is at the top centre and its base is pointerWidth below the
            // centre, 2 * pointerWidth wide. It is drawn pointing straight up before rotation.
            pointerPath.moveTo(centerX, 0);
            pointerPath.lineTo(centerX - pointerWidth, centerY + pointerWidth);
            pointerPath.lineTo(centerX + pointerWidth, centerY + pointerWidth);
            pointerPath.close();
            pathPending = false;
        }

        // unrotated texts
        radius = size/2;
        paint.setColor(titleColor);
        titleSize = radius/15;
        // minTextSize is 12dp in pixels, so on dense screens it often outweighs radius/15.
        titleSize = (titleSize<minTextSize) ? minTextSize : titleSize; // never below the minimum text size
        paint.setTextSize(titleSize);
        // The text is centred at x = radius because of Align.CENTER. The title baseline is at
        // about 1.19 * radius and the value baseline at about 1.43 * radius, for example 238 and
        // 287 when radius is 200.
        canvas.drawText(title, radius, radius+radius/3-radius/7, paint);

        paint.setColor(valueColor);
        paint.setTextSize(radius/4);
        canvas.drawText(bmiValue, radius, radius+radius/3+radius/10, paint);

        // pointer
        canvas.save();
        // The unrotated pointer faces canvas angle 270°. Subtracting 120 makes needleAngle 0 point
        // at 150°, the start of ChartBMI's arc, and 240 point at 30°, its end.
        canvas.rotate(-120 + needleAngle, centerX, centerY);
        paint.setColor(fillColor);
        canvas.drawPath(pointerPath, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w=(int)(0.75*MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
    }
}
