package com.turing.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.turing.framework.utils.ToastUtil;
import com.turing.framework.utils.annotate.ViewAnotationUtil;

/**
 * The app's fragments: the view is inflated from getContentView(), the @InjectView fields are
 * filled (onClick ones get this fragment as listener), then initView(view) and initData() run.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        ViewAnotationUtil.autoInjectAllField(this, view);
        initView(view);
        initData();
        return view;
    }

    /** The fragment's layout. */
    protected abstract int getContentView();

    /** Sets up the inflated view; the @InjectView fields are filled already. */
    protected abstract void initView(View view);

    /** Loads what the fragment shows; runs after initView. */
    protected abstract void initData();

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    /** The host screen's loading dialog. */
    public void showLoading(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(message);
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }
}
