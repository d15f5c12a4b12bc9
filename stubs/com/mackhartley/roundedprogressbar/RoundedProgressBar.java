// A stand-in for the RoundedProgressBar library view, written for this project: a rounded track
// with a rounded fill drawn to the given percentage.
package com.mackhartley.roundedprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundedProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percentage = 0;

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.parseColor("#2E7D32"));
    }

    public void setProgressPercentage(double percentage, boolean shouldAnimate) {
        if (shouldAnimate) {
            ValueAnimator animator = ValueAnimator.ofFloat(this.percentage, (float) percentage);
            animator.addUpdateListener(a -> {
                this.percentage = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.percentage = (float) percentage;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = h / 2;
        canvas.drawRoundRect(0, 0, w, h, r, r, trackPaint);
        // more than 100 % (a strong signal) would draw past the track
        float fill = w * Math.max(0, Math.min(100, percentage)) / 100;
        canvas.drawRoundRect(0, 0, fill, h, r, r, fillPaint);
    }
}
