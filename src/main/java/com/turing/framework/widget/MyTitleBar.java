/*
 * Builds a three-slot title bar from one inflated layout and fills the slots from XML attributes.
 * The left and right slots share a pressed-state text colour. The left slot's default click walks
 * the view's Context chain to its Activity and finishes it; setOnLeftClickListener swaps that out.
 * The right slot is made visible here only when rightText is given, and setMiddleText can change
 * the title at any time.
 */
package com.turing.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;

/**
 * A screen's title bar: a left button (app:leftText, "返回" by default) that closes the screen
 * unless setOnLeftClickListener gives it another job, the title (app:middleText or
 * setMiddleText), and a right button shown when app:rightText is given.
 */
public class MyTitleBar extends RelativeLayout {

    private final TextView mLeft;
    private final TextView mMiddle;
    private final TextView mRight;

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.framework_title_bar, this, true);
        mLeft = findViewById(R.id.framework_title_left);
        mMiddle = findViewById(R.id.framework_title_middle);
        mRight = findViewById(R.id.framework_title_right);
        // A background set in XML is kept; only a bar with none gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.framework_title_bar_bg));
        }

        // State lists match in order, so the pressed row must come before the empty catch-all row,
        // or the pressed colour would never show.
        ColorStateList buttonText = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{ContextCompat.getColor(context, R.color.framework_title_text_pressed),
                        ContextCompat.getColor(context, R.color.framework_title_text)});
        mLeft.setTextColor(buttonText);
        mRight.setTextColor(buttonText);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
        String left = a.getString(R.styleable.MyTitleBar_leftText);
        String middle = a.getString(R.styleable.MyTitleBar_middleText);
        String right = a.getString(R.styleable.MyTitleBar_rightText);
        a.recycle();

        // Only a missing leftText falls back to the default label.
        mLeft.setText(left == null ? "返回" : left);
        mMiddle.setText(middle);
        if (right != null) {
            mRight.setText(right);
            mRight.setVisibility(VISIBLE);
        }

        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() may be a wrapper, such as a themed context, rather than the
                // Activity itself, hence the walk; when no Activity is found the tap does nothing.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /** Replaces the left button's default job (closing the screen). */
    public void setOnLeftClickListener(OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }

    public void setMiddleText(String text) {
        mMiddle.setText(text);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; a base context that is not a
     * ContextWrapper ends the loop with null, as happens for an Application.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
