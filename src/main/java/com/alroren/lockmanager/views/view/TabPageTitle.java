/*
 * Renders one tab header as inflated text plus an icon, and switches both between a normal and a
 * highlighted look when selection changes. The icon comes from either resource ids or bitmaps
 * decoded from file paths. changeTabStatus is the single place that applies the current look, and
 * loadResFromFile calls it again after switching the icon source. A separate badge icon keeps its
 * visibility in a flag, which is re-applied each time the view is attached to a window.
 */
package com.alroren.lockmanager.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.turing.framework.utils.Logger;

public class TabPageTitle extends LinearLayout {
    private static final String TAG = "TabPageTitle";
    private TextView mTabText;
    private ImageView mTabIcon;
    private ImageView mNotificationIcon;
    private int mTextId;
    private int mIconId;
    private boolean mSelected;
    /**
     * Chooses decoded bitmaps over resource ids when true, and is set only through
     * loadResFromFile.
     */
    private boolean mShowBitmapRes = false;
    private Context mContext;
    private int mHighlightIconId;
    private String mNormalFile;
    private String mHighlightFile;
    private Bitmap mNormalBitmap;
    private Bitmap mHightBitmap;
    /**
     * Records the badge state so onAttachedToWindow can restore it.
     */
    private boolean mShowNotifiationIcon;

    /**
     * The view is inflated here, so the setters that touch child views can run right after
     * construction.
     */
    public TabPageTitle(Context context, int textId, int iconId, int highlightIconId) {
        super(context);
        mContext = context;
        mIconId = iconId;
        mTextId = textId;
        mHighlightIconId = highlightIconId;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tab_widget_layout, this);
        mTabText = findViewById(R.id.tv_label_text);
        mTabText.setText(mTextId);
        mTabText.setTextColor(getResources().getColor(R.color.tab_tv_unselect));
        mTabIcon = findViewById(R.id.iv_icon);
        mTabIcon.setImageResource(mIconId);
        mNotificationIcon = findViewById(R.id.iv_notification_icon);
    }

    /**
     * The selected flag is stored so that loadResFromFile can re-apply the same state later.
     */
    public void changeTabStatus(boolean selected) {
        mSelected = selected;
        if (selected) {
            mTabText.setTextColor(getResources().getColor(R.color.tucao_tv_h));
            // If bitmap mode is on but decoding returned null, the resource id is used instead, so
            // the icon is never left blank.
            if (mShowBitmapRes && mHightBitmap != null) {
                mTabIcon.setImageBitmap(mHightBitmap);
            } else {
                mTabIcon.setImageResource(mHighlightIconId);
            }
        } else {
            mTabText.setTextColor(getResources().getColor(R.color.tab_tv_unselect));
            if (mShowBitmapRes && mNormalBitmap != null) {
                mTabIcon.setImageBitmap(mNormalBitmap);
            } else {
                mTabIcon.setImageResource(mIconId);
            }
        }
    }

    public void setHighlightIconId(int highlightIconId) {
        mHighlightIconId = highlightIconId;
    }

    public int getHighlightIconId() {
        return mHighlightIconId;
    }

    public int getTextId() {
        return mTextId;
    }

    public void setTextId(int textId) {
        mTextId = textId;
        if (mTabText != null) {
            mTabText.setText(mTextId);
        }
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        mIconId = iconId;
        if (mTabIcon != null) {
            mTabIcon.setImageResource(mIconId);
        }
    }

    /**
     * Set the file paths with setNormalResFile and setHighlightResFile before calling this with
     * true, because decoding reads them here.
     */
    public void loadResFromFile(boolean showBitmapRes) {
        mShowBitmapRes = showBitmapRes;
        // Old bitmaps are recycled before being replaced or dropped, whichever mode is chosen.
        if (mNormalBitmap != null && !mNormalBitmap.isRecycled()) {
            mNormalBitmap.recycle();
            mNormalBitmap = null;
        }
        if (mHightBitmap != null && !mHightBitmap.isRecycled()) {
            mHightBitmap.recycle();
            mHightBitmap = null;
        }
        if (mShowBitmapRes) {
            mNormalBitmap = BitmapFactory.decodeFile(mNormalFile);
            mHightBitmap = BitmapFactory.decodeFile(mHighlightFile);
        }

        // Repaints right away with the new source and does not change the selection.
        changeTabStatus(mSelected);
    }

    public void setNormalResFile(String resFile) {
        mNormalFile = resFile;
    }

    public void setHighlightResFile(String resFile) {
        mHighlightFile = resFile;
    }

    public void showNotificationIcon() {
        mNotificationIcon.setVisibility(View.VISIBLE);
        mShowNotifiationIcon = true;
    }

    public void hideNotificationIcon() {
        // Any running badge animation is stopped before the badge is hidden.
        mNotificationIcon.clearAnimation();
        mNotificationIcon.setVisibility(View.GONE);
        mShowNotifiationIcon = false;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(TAG, "onAttachedToWindow");
        // The stored flag is re-applied, so hiding also clears any animation left from before.
        if (mShowNotifiationIcon) {
            showNotificationIcon();
        } else {
            hideNotificationIcon();
        }
    }
}
