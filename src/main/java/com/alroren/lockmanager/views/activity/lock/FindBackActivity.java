/*
 * Hosts the two lock-recovery forms, personal and company, as swipeable pages under a sliding tab
 * strip. The title bar's right button opens the recovery record list. Pages and titles are built
 * once in initView and served by a FragmentPagerAdapter that hands out the same two fragment
 * instances each time.
 */
package com.alroren.lockmanager.views.activity.lock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alroren.lockmanager.R;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.MyTitleBar;
import com.turing.framework.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FindBackActivity extends BaseActivity {

    @InjectView(id = R.id.sliding_tab_layout)
    private SlidingTabLayout sliding_tab_layout;

    @InjectView(id = R.id.view_page)
    private ViewPager view_page;

    @InjectView(id = R.id.title_bar)
    private MyTitleBar title_bar;

    ArrayList<String> mTitleList = new ArrayList<>();

    List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_find_back;
    }

    @Override
    protected void initView() {
        // The right button opens FindRecordActivity without finishing this screen, so going back
        // returns here.
        title_bar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindBackActivity.this, FindRecordActivity.class);
                startActivity(intent);
            }
        });

        // mTitleList and mFragmentList must keep the same order and length, because getPageTitle
        // indexes titles by pager position.
        mTitleList.add(getString(R.string.find_back_personal));

        mTitleList.add(getString(R.string.find_back_company));

        mFragmentList.add(new PersonFindBackFragment());

        mFragmentList.add(new CompanyFindBackFragment());

        //给ViewPager设置适配器
        view_page.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // getItem returns the stored instance for each position instead of building a new one,
            // and the page count comes from the fragment list, so a new page needs an entry in
            // both lists.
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
        //将ViewPager和TabLayout绑定在一起
        sliding_tab_layout.setViewPager(view_page);
    }

    @Override
    protected void initData() {
    }
}
