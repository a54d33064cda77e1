/*
 * Draws a solid centre disc with three rings that grow out of it and fade. One infinite, linear
 * animator moves mProgress from 0 to 1 every 3 seconds, and each ring is offset by a third of that
 * cycle so the rings stay evenly spaced. mRunning guards start and stop so repeated calls do
 * nothing, and detaching from the window stops the animation.
 */
package com.alroren.lockmanager.views.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alroren.lockmanager.R;

/**
 * A filled circle in the middle with circles that grow out of it and fade while the animation
 * runs (the Bluetooth search indicator).
 */
public class RippleView extends View {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;
    private boolean mRunning;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startRippleAnimation() {
        // A second start while running returns early, so at most one animator ever drives
        // mProgress.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mAnimator.cancel();
        mAnimator = null;
        // onDraw draws rings only while mRunning is true, so this redraw leaves just the centre
        // disc; mProgress is zeroed so a later start begins from a clean state.
        mProgress = 0;
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return mRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator keeps firing until cancelled, so it is stopped here before the view
        // leaves the window.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller side sets the largest ring so rings fit both ways. For a 200 by 100 view,
        // maxRadius is 50 and minRadius is 12.5.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float minRadius = maxRadius / 4f;
        if (mRunning) {
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // Each ring's phase wraps at 1. With mProgress 0.5 the fractions are 0.5, about
                // 0.83 and about 0.17. Ring 0 then has radius 31.25 and alpha 80, and each ring
                // fades to transparent as it reaches maxRadius.
                float fraction = (mProgress + (float) i / RIPPLE_COUNT) % 1f;
                mPaint.setAlpha((int) (160 * (1f - fraction)));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * fraction, mPaint);
            }
        }
        // Reset after the loop, which leaves the paint at the last ring's alpha, so the centre
        // disc is always opaque.
        mPaint.setAlpha(255);
        canvas.drawCircle(cx, cy, minRadius, mPaint);
    }
}
