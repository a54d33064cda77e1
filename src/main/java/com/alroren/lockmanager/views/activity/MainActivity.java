/*
 * Main screen: a drawer of navigation entries, a paged list of locks with a search box, a one-time
 * app update prompt, and NFC tag handling. List paging goes through PullRefreshProxy using this
 * activity's BaseListView hooks, with loadData choosing between a search query and the plain list.
 * NFC foreground dispatch is switched on and off with the resume and pause cycle, using static
 * state in NfcUtils. Each scanned tag's UID is resolved through the server either to a bound
 * lock's detail screen or to an offer to bind it. Returns from the add screen with RESULT_OK
 * reload the list.
 */
package com.alroren.lockmanager.views.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.CommonScene;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.common.DownloadUtils;
import com.alroren.lockmanager.common.NfcUtils;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.model.entity.LockNfc;
import com.alroren.lockmanager.model.entity.Update;
import com.alroren.lockmanager.views.activity.bluetooth.BleLockManager;
import com.alroren.lockmanager.views.activity.lock.AddLockActivity;
import com.alroren.lockmanager.views.activity.lock.FindBackActivity;
import com.alroren.lockmanager.views.activity.mine.FixRecordActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.alroren.lockmanager.views.activity.personal.AboutActivity;
import com.alroren.lockmanager.views.activity.personal.AccountInfoActivity;
import com.alroren.lockmanager.views.activity.personal.PersonalInfoActivity;
import com.alroren.lockmanager.views.activity.personal.SettingActivity;
import com.alroren.lockmanager.views.adapter.LockListAdapter;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.base.PullRefreshProxy;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.AppUtils;
import com.turing.framework.utils.KeyboardUtils;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.viewdata.BaseListView;
import com.turing.framework.widget.MyTitleBar;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements View.OnClickListener, BaseListView {

    /**
     * Request code for every launch of AddLockActivity: the title-bar button, the drawer entry and
     * the NFC bind dialog. onActivityResult refreshes on RESULT_OK without checking this code.
     */
    private static final int REQUEST_CODE_ADD = 100;

    @InjectView(id = R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @InjectView(id = R.id.title_bar)
    MyTitleBar titleBar;
    @InjectView(id = R.id.ly_recycle_view)
    LRecyclerView ly_recycle_view;
    @InjectView(id = R.id.ly_no_data)
    RelativeLayout ly_no_data;
    @InjectView(id = R.id.et_search)
    EditText et_search;

    LockListAdapter mAdapter;

    //tab布局控件ID
    int[] tabIds = {R.id.ly_add, R.id.ly_person, R.id.ly_account, R.id.ly_fix_record, R.id.ly_find_back,
            R.id.ly_about, R.id.ly_setting};
    /**
     * Parallel to tabIds, so index i holds the view for tabIds[i] once initView runs. Its length
     * follows tabIds, but a new id also needs a case in onClick to do anything.
     */
    LinearLayout[] linearTab = new LinearLayout[tabIds.length];

    /**
     * Set true when the keyboard search action fires and never reset in this class. loadData only
     * searches while this is true and the box is non-empty, so clearing the text falls back to the
     * full list.
     */
    boolean isSearch = false;


    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Looks up each drawer entry and routes its clicks to onClick; every id in tabIds must
        // exist in activity_main, or setOnClickListener is called on null.
        for (int i = 0; i < linearTab.length; i++) {
            linearTab[i] = findViewById(tabIds[i]);
            linearTab[i].setOnClickListener(this);
        }

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed: it hides the keyboard, switches to
                // search mode and forces a reload, which reaches loadData with the typed text.
                // Other actions return false, so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(MainActivity.this);
                    isSearch = true;
                    ly_recycle_view.forceToRefresh();
                    return true;
                }

                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box reloads the list; because loadData checks for empty text, this
                // reload uses the unfiltered getLocks query even though isSearch stays true.
                if (TextUtils.isEmpty(s.toString())) {
                    ly_recycle_view.forceToRefresh();

                    KeyboardUtils.hideSoftInput(MainActivity.this);
                }
            }
        });

        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddLockActivity.class);
                // Started for result with REQUEST_CODE_ADD, so a successful add refreshes the list
                // in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });

        // Passes this activity as both context and BaseListView, so the proxy gets the recycler
        // view, adapter, item click listener, empty view and loadData implemented below.
        new PullRefreshProxy(this, this);
    }

    @Override
    protected void initData() {
        //检查应用更新
        update();
    }

    /**
     * Runs from initData on each creation of this screen. A non-empty ignore value, written by the
     * dialog's second button, makes it return at once on every later launch.
     */
    private void update() {
        //用户忽略过更新则不再检查
        if (!TextUtils.isEmpty(AppCacheInfo.getInstance().getUpdateIgnore()))
            return;

        // The version comparison, dialog and permission request all happen in this callback; a
        // failed request ends in the empty OnFail with no message.
        CommonScene.getLatestVersion(new BaseObserver<Update>() {
            @Override
            public void OnSuccess(final Update update) {
                // Compares the installed version name with the server's version; the dialog is
                // only shown when this returns true.
                boolean shouldUpdate = DownloadUtils.shouldUpdate(AppUtils.getAppVersionName(), update.getVersion());
                if (shouldUpdate) {
                    TipsUtil.showUpdate(MainActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //下载最新包
                                    new RxPermissions(MainActivity.this)
                                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .subscribe(new Action1<Boolean>() {
                                                // Downloads from the server's URL only when the
                                                // storage permissions are granted; otherwise a toast
                                                // asks for file read and write permission and
                                                // nothing is retried.
                                                @Override
                                                public void call(Boolean granted) {
                                                    if (granted) {
                                                        new DownloadUtils(MainActivity.this).start(update.getUrl());
                                                    } else {
                                                        showToast("请授权文件读写权限！");
                                                    }
                                                }
                                            });
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores the ignore marker that makes update() return early
                                    // from now on.
                                    AppCacheInfo.getInstance().setUpdateIgnore();
                                }
                            });
                }
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps each drawer entry id to its screen. Only ly_add is started for result; the others
        // open without one and leave the list unchanged.
        switch (v.getId()) {
            case R.id.ly_add:
                startActivityForResult(new Intent(MainActivity.this, AddLockActivity.class), REQUEST_CODE_ADD);
                break;
            case R.id.ly_person:
                startActivity(new Intent(MainActivity.this, PersonalInfoActivity.class));
                break;
            case R.id.ly_account:
                startActivity(new Intent(MainActivity.this, AccountInfoActivity.class));
                break;
            case R.id.ly_fix_record:
                startActivity(new Intent(MainActivity.this, FixRecordActivity.class));
                break;
            case R.id.ly_find_back:
                startActivity(new Intent(MainActivity.this, FindBackActivity.class));
                break;
            case R.id.ly_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.ly_setting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
        }
    }

    @Override
    public LRecyclerView getRecycleView() {
        return ly_recycle_view;
    }

    @Override
    public ListBaseAdapter getAdapter() {
        // Created lazily once and then reused, so the list and the item listener share one
        // adapter. mAdapter stays null until this method has run.
        if (mAdapter == null) {
            mAdapter = new LockListAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public OnItemClickListener onItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MainActivity.this, LockActivity.class);
                // Passes the clicked Lock as a Serializable extra; position indexes directly into
                // the adapter's current data list.
                intent.putExtra("lock", mAdapter.getDataList().get(position));
                startActivity(intent);
            }
        };
    }

    @Override
    public View emptyView() {
        return ly_no_data;
    }

    @Override
    public void loadData(int page, BaseObserver observer) {
        // Searches with the trimmed text in search mode when the box is non-empty; otherwise loads
        // the plain paged list. page and observer are passed through unchanged.
        if (isSearch && !TextUtils.isEmpty(et_search.getText()))
            LockScene.searchLock(et_search.getText().toString().trim(), page, observer);
        else
            LockScene.getLocks(page, observer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK, whatever the request code, triggers a full reload.
        if (resultCode == RESULT_OK) {
            ly_recycle_view.forceToRefresh();
        }
    }


    /**********************************NFC START******************************************/
    @Override
    protected void onStart() {
        super.onStart();

        // Builds NfcUtils each time the screen starts; the NFC calls below read its static fields
        // mNfcAdapter, mPendingIntent, mIntentFilter and mTechList.
        new NfcUtils(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android allows foreground dispatch only while the activity is resumed, so it is enabled
        // here and turned off in onPause. When the adapter is null, all NFC work is skipped.
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must run before the activity leaves the foreground, as Android requires for foreground
        // dispatch.
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared static adapter; the next onStart builds NfcUtils again.
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter = null;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("NFCTest", "MainActivity.onNewIntent");
        // With foreground dispatch on, tag scans arrive here as new intents carrying EXTRA_TAG.
        // Any other new intent just reloads the list.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            // uid is null when reading the tag fails; it is still passed on to the server lookup.
            String uid = getUidFromTag(tag);
            Log.d("NFCTest", uid + "");
            analyseNFCLock(uid);
        } else {
            ly_recycle_view.forceToRefresh();
        }
    }

    /**
     * Returns null when connecting or reading throws. The finally block still closes the tag, and
     * an exception from close is only logged.
     */
    public String getUidFromTag(Tag tag) {
        //读取第0页，取前14位十六进制字符作为UID
        MifareUltralight mifareUtralight = MifareUltralight.get(tag);
        String uid = null;
        try {
            mifareUtralight.connect();
            // readPages(0) returns four 4-byte pages, 16 bytes in all, starting at page 0;
            // BleLockManager turns them into a hex string.
            uid = BleLockManager.bytesToHexString(mifareUtralight.readPages(0));
            // Keeps the first 14 characters, uppercased; for a 32-character hex string that is
            // characters 0 to 13. A string of 14 or fewer characters is returned as produced,
            // without toUpperCase.
            if (uid != null && uid.length() > 14) {
                uid = uid.substring(0, 14).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            try{
                mifareUtralight.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return uid;
    }

    /**
     * 解析NFC表里的数据
     */
    protected void analyseNFCLock(String uid) {
        // Two chained server calls: the UID yields an NFC config holding a serial number, and that
        // serial number is then used to fetch a Lock.
        LockScene.getNFCConfig(null, uid, new BaseObserver<LockNfc>() {
            @Override
            public void OnSuccess(final LockNfc lockNfc) {
                //判断是否绑定
                LockScene.getLockBySno(lockNfc.getSno(), new BaseObserver<Lock>() {
                    @Override
                    public void OnSuccess(Lock result) {
                        // A lock that is found opens its detail screen; a null result does
                        // nothing.
                        if (result != null) {
                            //已经绑定
                            Intent intent = new Intent(MainActivity.this, LockActivity.class);
                            intent.putExtra("lock", result);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void OnFail(int code, String message) {
                        // Any failure of the serial-number lookup, whatever its code, is treated
                        // as the device not being bound, and the user is offered a binding.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("您还没有绑定该设备，是否去绑定?");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, AddLockActivity.class);
                                // The add screen gets the serial number and nfcStatus set to true.
                                // It is started for result, so a successful bind reloads the list.
                                intent.putExtra("lockSno", lockNfc.getSno());
                                intent.putExtra("nfcStatus", true);
                                startActivityForResult(intent, REQUEST_CODE_ADD);
                            }
                        });
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });

            }

            // An unknown UID or a failed config request ends here with no message to the user.
            @Override
            public void OnFail(int code, String message) {
            }
        });
    }
}
