/*
 * Registration screen with two tabs, phone and email. A ViewPager is fed by a FragmentPagerAdapter
 * over parallel title and fragment lists, and a SlidingTabLayout shows the titles. The
 * package-private checkBox is read directly by PhoneRegisterFragment, which refuses to register
 * while it is unticked. Tapping the licence row opens the privacy dialog with three listeners: one
 * opens the bundled privacy page in WebActivity, one stores a first-open flag, and one closes this
 * screen.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.common.TipsUtil;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity {

    /**
     * Left package-private because PhoneRegisterFragment reads it through a cast of its host
     * activity.
     */
    @InjectView(id = R.id.checkbox)
    CheckBox checkBox;

    @InjectView(id = R.id.view_page)
    private ViewPager view_page;
    @InjectView(id = R.id.sliding_tab_layout)
    private SlidingTabLayout sliding_tab_layout;

    /**
     * Title i labels fragment i: getPageTitle indexes this list with a fragment position, so both
     * lists must keep the same length and order.
     */
    ArrayList<String> mTitleList = new ArrayList<>();
    List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void initView() {

        mTitleList.add(getString(R.string.tv_register_phone));
        mTitleList.add(getString(R.string.tv_register_email));
        // Both fragments are created once here, and getItem hands back these same instances for
        // positions 0 and 1.
        mFragmentList.add(new PhoneRegisterFragment());
        mFragmentList.add(new EmailRegisterFragment());
        view_page.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitleList.get(position);
            }
        });
        // The tab strip is bound to the pager after the adapter is set, so it follows the two
        // pages and their titles.
        sliding_tab_layout.setViewPager(view_page);



        findViewById(R.id.ly_licence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsUtil.showPrivacyInfo(RegisterActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
                        // WebActivity reads the "url" extra and loads it; this path points at a
                        // page bundled in the app's assets.
                        intent.putExtra("url", "file:///android_asset/privacy.htm");
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Agreeing stores "1" under "isFirstOpen" in ACache.
                        ACache.getInstance().put("isFirstOpen", "1");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //不同意
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {

    }
}
