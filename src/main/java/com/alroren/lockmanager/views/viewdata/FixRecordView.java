package com.alroren.lockmanager.views.viewdata;

import com.turing.framework.view.viewdata.BaseView;

/**
 * The view side of the repair record screen.
 */
public interface FixRecordView extends BaseView {
}
