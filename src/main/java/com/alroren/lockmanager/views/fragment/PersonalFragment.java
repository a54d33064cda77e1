/*
 * Builds the personal page's menu and login entry. initView keeps the root view, fills mes with
 * five Me entries from a table of key, title, icon and line style, builds MeNavigationListAdapter
 * on that list, then refreshes it. Tapping a row shows a tip with that row's title, chosen by the
 * row's key. Tapping the login area opens LoginActivity for a result. mes must be filled before
 * the adapter is created from it.
 */
package com.alroren.lockmanager.views.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.Me;
import com.alroren.lockmanager.views.activity.MyApplication;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.alroren.lockmanager.views.adapter.MeNavigationListAdapter;
import com.turing.framework.base.BaseFragment;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Keys stored in each Me entry and matched in the item click switch, so the action follows the
     * entry's key rather than its row position.
     */
    private static final int TO_ACCOUNT_INFO = 0;
    private static final int TO_CHG_PWD = 1;
    private static final int TO_PERSONAL = 2;
    private static final int TO_FIX_RECORD = 3;
    private static final int TO_HELP = 4;
    @InjectView(id = R.id.ly_login, onClick = true)
    private RelativeLayout ly_login;
    private MyListView me_navigation_list;
    public MeNavigationListAdapter adapter;
    private View view;
    /**
     * Stays null until initNavigationData creates it.
     */
    private List<Me> mes = null;

    // 主布局

    @Override
    protected int getContentView() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        // Kept because initListView finds the list inside this view, so it must be set before that
        // call.
        this.view = view;
        initListView();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    // 我的列表
    private void initListView() {
        initNavigationData();
        me_navigation_list = view.findViewById(R.id.me_navigation_list);
        adapter = new MeNavigationListAdapter(getActivity(), R.layout.me_navigation_list_item, mes, MyApplication.getInstance());
        me_navigation_list.setAdapter(adapter);
        setListener();
        updateList();
    }
    // 初始化我的数据
    private void initNavigationData() {
        // The list is created once and cleared on later calls, so running initView again rebuilds
        // five entries instead of appending duplicates.
        if (mes == null) {
            mes = new ArrayList<Me>();
        }
        mes.clear();
        // Columns follow the Me constructor: key, title string, icon, then the last argument,
        // which is the divider line style.
        int infoData[][] = {
                {TO_ACCOUNT_INFO, R.string.info_account_tv, R.mipmap.img_account, Me.STYLE_SHOW_LINE_NORMAL},
                {TO_CHG_PWD, R.string.info_chg_pwd_tv, R.mipmap.img_passwd, Me.STYLE_SHOW_LINE_BOLD},
                {TO_PERSONAL, R.string.info_personal_tv, R.mipmap.img_info, Me.STYLE_SHOW_LINE_NORMAL},
                {TO_FIX_RECORD, R.string.info_fix_record_tv, R.mipmap.img_record, Me.STYLE_SHOW_LINE_BOLD},
                {TO_HELP, R.string.info_help_tv, R.mipmap.img_help, Me.STYLE_SHOW_LINE_BOLD},
        };
        for (int i = 0; i < infoData.length; i++) {
            // The fourth argument is always false. For example, row 1 gives key TO_CHG_PWD, the
            // text of info_chg_pwd_tv, icon img_passwd and a bold line.
            Me info = new Me(infoData[i][0], getString(infoData[i][1]), infoData[i][2], false, infoData[i][3]);
            mes.add(info);
        }

    }

    // 更新数据
    public void updateList() {
        // Before initListView has built the adapter this does nothing.
        if (null != adapter) {

            adapter.notifyDataSetChanged();
        }
    }

    // 设置监听事件
    private void setListener() {
        // 列表点击事件
        me_navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's entry is looked up through the adapter. A key that matches no
                // case does nothing.
                Me me = adapter.getItem(position);
                switch (me.getKey()) {
                    case TO_ACCOUNT_INFO:
                        TipsUtil.show(getContext(), getString(R.string.info_account_tv));
                        break;
                    case TO_CHG_PWD:
                        TipsUtil.show(getContext(), getString(R.string.info_chg_pwd_tv));
                        break;
                    case TO_PERSONAL:
                        TipsUtil.show(getContext(), getString(R.string.info_personal_tv));
                        break;
                    case TO_FIX_RECORD:
                        TipsUtil.show(getContext(), getString(R.string.info_fix_record_tv));
                        break;
                    case TO_HELP:
                        TipsUtil.show(getContext(), getString(R.string.info_help_tv));
                        break;

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the login area is handled; clicks from any other view id fall to default and are
        // ignored.
        switch (view.getId()) {
            case R.id.ly_login:
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // Request code 500 marks this launch when its result returns to the fragment.
                startActivityForResult(loginIntent, 500);
                break;
            default:
                break;
        }
    }

}
