/*
 * Wraps an EditText and a counter TextView inflated from one layout. The constructor reads the
 * hint and the limit from XML attributes, caps the input with a LengthFilter, and a TextWatcher
 * redraws the "n/max" counter after every edit. The limit is fixed at construction, so the filter
 * and the counter's denominator always agree.
 */
package com.turing.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;

/**
 * A multi-line input of at most app:maxCount characters (200 by default), with "n/max" below it.
 */
public class InputCounter extends LinearLayout {

    private final EditText mInput;
    private final TextView mCount;
    private final int mMaxCount;

    public InputCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.framework_input_counter, this);
        mInput = findViewById(R.id.framework_input);
        mCount = findViewById(R.id.framework_input_count);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputCounter);
        mInput.setHint(a.getString(R.styleable.InputCounter_android_hint));
        // Without app:maxCount the limit is 200; the filter then refuses a 201st character, so the
        // counter stops at 200/200.
        mMaxCount = a.getInt(R.styleable.InputCounter_maxCount, 200);
        a.recycle();

        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxCount)});
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        // Shows the starting count, e.g. 0/200, before any edit, since the watcher only fires on a
        // change.
        showCount();
    }

    /** The text typed. */
    public String getText() {
        return mInput.getText().toString();
    }

    private void showCount() {
        mCount.setText(mInput.length() + "/" + mMaxCount);
    }
}
