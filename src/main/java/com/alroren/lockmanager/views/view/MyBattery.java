/*
 * Custom view drawing a battery icon whose fill width follows a level in percent. setBatteryValue
 * clamps the level and draws it at once. animalStart replays the fill from 0 up to that level.
 * onDraw derives stroke, cap width and inset from the current size, so the icon scales with its
 * layout size, with a default of 30 by 15 dp.
 */
package com.alroren.lockmanager.views.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alroren.lockmanager.R;

/**
 * A battery outline filled to the lock's battery level: green, or red at 20% and below.
 */
public class MyBattery extends View {

    /**
     * The color switch is inclusive: a level of exactly 20 is drawn in signal_0, and 21 in
     * signal_4.
     */
    private static final int LOW_LEVEL = 20;

    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * mValue is the clamped target level. mShownValue is what onDraw paints; it equals mValue
     * except while an animation runs.
     */
    private int mValue;
    private float mShownValue;

    public MyBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.GRAY);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The level in percent, kept within 0..100.
     */
    public void setBatteryValue(int percent) {
        // Clamped so the fill never leaves the body: 130 becomes 100 and -5 becomes 0.
        mValue = Math.max(0, Math.min(100, percent));
        mShownValue = mValue;
        invalidate();
    }

    /**
     * Fills the battery from empty up to the set level in ms milliseconds.
     */
    public void animalStart(int ms) {
        // Animates up to the current mValue, so setBatteryValue has to come first; before it, the
        // animation runs from 0 to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, mValue);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShownValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 30 by 15 dp default for wrap_content and follows the parent's size
        // when it is exact; at density 2 the default is 60 by 30 px.
        setMeasuredDimension(resolveSize((int) (30 * density), widthMeasureSpec),
                resolveSize((int) (15 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Worked example for a 60 by 30 px view: stroke 3, cap 5, half 1.5. The body rect spans x
        // 1.5 to 53.5 and y 1.5 to 28.5, and the cap spans x 55 to 60 and y 10 to 20.
        float stroke = Math.max(1f, height / 10f);
        float capWidth = Math.max(2f, width / 12f);
        float half = stroke / 2f;
        mOutlinePaint.setStrokeWidth(stroke);

        // body and cap
        mRect.set(half, half, width - capWidth - half, height - half);
        canvas.drawRoundRect(mRect, stroke, stroke, mOutlinePaint);
        mFillPaint.setColor(Color.GRAY);
        canvas.drawRect(width - capWidth, height / 3f, width, height * 2f / 3f, mFillPaint);

        // level
        float inset = stroke * 2f;
        // In the 60 by 30 example the inset is 6 and inner is 43, so a level of 50 fills x 6 to
        // 27.5 and y 6 to 24.
        float inner = width - capWidth - inset - inset;
        mFillPaint.setColor(ContextCompat.getColor(getContext(),
                mShownValue <= LOW_LEVEL ? R.color.signal_0 : R.color.signal_4));
        canvas.drawRect(inset, inset, inset + inner * mShownValue / 100f, height - inset, mFillPaint);
    }
}
