package com.turing.framework.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.turing.framework.utils.ActivityManager;
import com.turing.framework.utils.ToastUtil;
import com.turing.framework.utils.annotate.ViewAnotationUtil;

/**
 * The app's screens: onCreate sets getContentView(), fills the @InjectView fields, then calls
 * initView() and initData().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        setContentView(getContentView());
        ViewAnotationUtil.autoInjectAllField(this, getWindow().getDecorView());
        initView();
        initData();
    }

    /** The screen's layout. */
    protected abstract int getContentView();

    /** Sets up the views; the @InjectView fields are filled already. */
    protected abstract void initView();

    /** Loads what the screen shows; runs after initView. */
    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    /** Shows a loading dialog with the message; while one is shown, only its message changes. */
    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    /** A toast in the middle of the screen, for an action that succeeded. */
    public void showSuccessToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        mLoadingDialog = null;
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
}
