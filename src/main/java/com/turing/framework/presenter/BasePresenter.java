package com.turing.framework.presenter;

import com.turing.framework.view.viewdata.BaseView;

/**
 * A presenter holds the view it works for.
 */
public class BasePresenter {

    protected BaseView mView;

    public BasePresenter(BaseView view) {
        mView = view;
    }
}
