/*
 * Presenter that only passes its view to BasePresenter and adds no behaviour.
 */
package com.alroren.lockmanager.presenter;

import com.turing.framework.presenter.BasePresenter;
import com.turing.framework.view.viewdata.BaseView;

public class MainPresenter extends BasePresenter {

    public MainPresenter(BaseView view) {
        super(view);
    }
}
