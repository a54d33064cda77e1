/*
 * Draws a horizontally scrolling strip of equal-weight TextView tabs, one per page of a
 * ViewPager's adapter, and keeps it in step with the pager through one shared listener.
 * onPageScrolled stores the page and the fraction scrolled and then redraws, so onDraw can slide
 * the underline between neighbouring tabs during a swipe. onPageSelected recolours the tabs and
 * scrolls the chosen one toward the centre. setViewPager builds the tabs from the adapter as it is
 * at that moment, so it belongs after the adapter is set.
 */
package com.turing.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;

/**
 * A row of tabs for a ViewPager, one per page title: tapping a tab shows its page, and the
 * current tab is coloured and underlined.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    /**
     * Uses the selected colour, so the underline matches the selected tab's text.
     */
    private final Paint mIndicatorPaint = new Paint();
    /**
     * 3dp converted once to pixels for the screen's density, e.g. 9 px at density 3.
     */
    private final int mIndicatorHeight;
    private final int mTextColor;
    private final int mSelectedColor;

    private ViewPager mViewPager;
    /** The page under the indicator's left edge, and how far it has moved on to the next one. */
    private int mScrollPosition;
    private float mScrollOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; clearing this flag lets the underline be painted.
        setWillNotDraw(false);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTextColor = ContextCompat.getColor(context, R.color.framework_tab_text);
        mSelectedColor = ContextCompat.getColor(context, R.color.framework_tab_selected);
        mIndicatorPaint.setColor(mSelectedColor);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    /** Makes one tab per page of the pager's adapter and follows the pager. */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops an old pager from moving this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // A pager without an adapter gets no tabs but is still followed.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the strip evenly; with fillViewport the strip is at
            // least as wide as this view, so a few tabs stretch across all of it.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(mPageListener);
        // Puts the indicator under the current page before any scroll event arrives.
        mScrollPosition = viewPager.getCurrentItem();
        mScrollOffset = 0;
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? mSelectedColor : mTextColor);
        }
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // Centres the tab: a 100px tab at left 400 in a 300px view scrolls to 400 - (300 -
            // 100) / 2 = 300; a negative target is clamped by the scroll view.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabStrip.getChildAt(mScrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabStrip.getChildAt(mScrollPosition + 1);
        // Moves both edges toward the next tab: at offset 0.25, with tabs spanning 0-100 and
        // 100-250, the bar spans 25 to 137.5. The last tab has no next tab, so its bar does not
        // move.
        if (next != null && mScrollOffset > 0) {
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
