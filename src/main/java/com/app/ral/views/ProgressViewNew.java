/*
 * Draws a semicircular progress arc with a sweep gradient and a small dot at its leading end,
 * animating between values. setCurrentCount turns a count out of maxCount into an angle from 0 to
 * 180 degrees and starts a ValueAnimator from the angle currently shown. Each animation frame
 * writes currentAngle and invalidates, and onDraw renders the arc and dot from that shared field.
 */
package com.app.ral.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.app.devlib.util.Utils;

public class ProgressViewNew extends View {
    /**
     * Field initializers run after the View constructor has stored the context, so getContext is
     * available to dipToPx here.
     */
    private int DEFAULT_BORDER_WIDTH = dipToPx(3);
    private int DEFAULT_LITLE_WIDTH = dipToPx(3);
    private static final int DEFAULT_MIN_WIDTH = 200;

    private ValueAnimator progressAnimator;
    private float currentAngle = 0f;
    private float maxCount = 24f;
    private float currentCount = 0f;
    private float startAngle = 180;

    private float lastAngle = 180;
    private int   aniSpeed  = 500;


    private int[] colors = new int[]{
            Color.parseColor("#3454407f"),
            Color.parseColor("#345440")
    };

    /**
     * The gradient fades from the translucent to the opaque colour across the first half turn.
     */
    private float[] positions = new float[]{
            0,
            0.5f
    };


    public ProgressViewNew(Context context) {
        super(context);
    }

    public ProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float strokeWidth = DEFAULT_BORDER_WIDTH;
        // The radius is a fixed 115dp and does not follow the view size; the gradient center and
        // the dot distance sit at the view's true center only when the view is 230dp square.
        float radius = Utils.dip2px(getContext(), 115);
        RectF rectF = new RectF(strokeWidth, strokeWidth, this.getWidth() - strokeWidth,
                this.getHeight() - strokeWidth);
        Paint fPaint = new Paint();
        fPaint.setStyle(Paint.Style.STROKE);
        fPaint.setAntiAlias(true);
        fPaint.setStrokeWidth(strokeWidth);
        fPaint.setStrokeCap(Paint.Cap.SQUARE);
        SweepGradient gradient = new SweepGradient(radius, radius, colors, positions);
        Matrix matrix = new Matrix();
        // Rotating the gradient by 175 degrees puts its start just before the arc's start at 180
        // degrees.
        matrix.setRotate(175, radius, radius);
        gradient.setLocalMatrix(matrix);
        fPaint.setShader(gradient);
        // Angles run clockwise from three o'clock, so starting at 180 sweeps from the left side
        // over the top; a sweep of 180 reaches the right side.
        canvas.drawArc(rectF, startAngle, currentAngle, false, fPaint);

        canvas.translate(getWidth() / 2, getHeight() / 2);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#345440"));
        // Rotating by currentAngle plus 180 carries the point at (radius, 0) to the arc's end:
        // with currentAngle 90 the rotation is 270 and the dot sits at the top.
        canvas.rotate(currentAngle + 180);
        canvas.drawCircle(radius, 0, DEFAULT_LITLE_WIDTH, paint); //画小圆圈
        canvas.rotate(-currentAngle + 180);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec, true),
                measure(heightMeasureSpec, false));

    }

    private int measure(int origin, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(origin);
        int size = MeasureSpec.getSize(origin);
        // Both AT_MOST and EXACTLY take the offered size; when unspecified the view asks for at
        // most 200px, falling back to 200 when the offered size is 0.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = Math.min(DEFAULT_MIN_WIDTH, size);
            if (result == 0) {
                result = DEFAULT_MIN_WIDTH;
            }
        }
        return result;
    }


    private int dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 3dip at density 2.75 gives 8.25 + 0.5 = 8.75, which
        // truncates to 8.
        return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }


    public void setCurrentCount(float currentCounts) {

        Log.e("currentCounts=====", currentCounts + "");

        // The ratio is rounded to two decimals: 7 of 24 gives 0.2917, then 29 after rounding, then
        // 0.29, so the angle is 52.2 degrees.
        float ratio = Math.round(currentCounts / maxCount * 100) / 100f;
        Log.e("ratio=====", ratio + "");

        // Counts above maxCount clamp to a full 180-degree arc.
        float angle = (ratio > 1 ? 1 : ratio) * 180;
        // currentAngle may be partway through a running animation, so the new animation starts
        // from the angle currently drawn instead of jumping.
        lastAngle = currentAngle;
        setAnimation(lastAngle, angle, aniSpeed);

    }


    //ofFloat动画
    private void setAnimation(float last, float current, int length) {
        // The previous animator is cancelled so that two animators do not write currentAngle at
        // once.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(last, current);
        Log.e("last=====", last + "");
        Log.e("current=====", current + "");
        progressAnimator.setDuration(length);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();
                // Each frame redraws, and onDraw reads the updated currentAngle.
                invalidate();
            }
        });
        progressAnimator.start();

    }

}
