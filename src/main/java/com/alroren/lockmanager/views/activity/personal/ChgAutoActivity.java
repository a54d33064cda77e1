/*
 * Screen on the name-edit layout with a text field and a save button; its initView and initData
 * hooks do no setup.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.annotate.InjectView;

public class ChgAutoActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_name)
    EditText et_name;
    @InjectView(id = R.id.btn_save, onClick = true)
    Button btn_save;


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentView() {
        // Reuses activity_chg_name, the layout ChgNameActivity also uses, which is where the
        // et_name and btn_save ids come from.
        return R.layout.activity_chg_name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                break;
            default:
        }
    }
}
