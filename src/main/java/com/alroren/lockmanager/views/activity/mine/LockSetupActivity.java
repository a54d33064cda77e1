/*
 * Menu screen for one lock passed in the "lock" extra. It links to the transfer, repair and info
 * screens and, for admins, to disable and delete actions. initData reads the lock; when the cached
 * member is an admin, it shows the disable and delete rows and labels the status row from the
 * lock's status, while for non-admins it hides the disable row. The disable row toggles the status
 * between 0 and 1 through AdminScene.chgStatus and updates the label only after success.
 */
package com.alroren.lockmanager.views.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.AdminScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Lock;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

public class LockSetupActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.ly_gift, onClick = true)
    RelativeLayout ly_gift;
    @InjectView(id = R.id.ly_fix, onClick = true)
    RelativeLayout ly_fix;
    @InjectView(id = R.id.ly_info, onClick = true)
    RelativeLayout ly_info;
    @InjectView(id = R.id.ly_disable, onClick = true)
    RelativeLayout ly_disable;
    @InjectView(id = R.id.ly_del, onClick = true)
    RelativeLayout ly_del;
    @InjectView(id = R.id.tv_lock_status)
    TextView tv_lock_status;

    Lock lock;

    @Override
    protected int getContentView() {
        return R.layout.activity_lock_setup;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        lock = (Lock) getIntent().getSerializableExtra("lock");
        // For status 1 the label offers to lift the disable (解除禁用); for any other status it offers
        // to disable (禁用).
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            ly_disable.setVisibility(View.VISIBLE);
            ly_del.setVisibility(View.VISIBLE);
            tv_lock_status.setText(lock.getStatus() == 1 ? "解除禁用" : "禁用");
        } else {
            ly_disable.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_gift:
                Intent gift = new Intent(getContext(), LockGiftActivity.class);
                // Forwards the intent's "lock" extra, read again, rather than the lock field,
                // which the status toggle updates.
                gift.putExtra("lock", getIntent().getSerializableExtra("lock"));
                startActivity(gift);
                break;
            case R.id.ly_fix:
                Intent fix = new Intent(getContext(), FixLockActivity.class);
                fix.putExtra("lock", getIntent().getSerializableExtra("lock"));
                startActivity(fix);
                break;
            case R.id.ly_info:
                Intent info = new Intent(getContext(), LockInfoActivity.class);
                info.putExtra("lock", getIntent().getSerializableExtra("lock"));
                startActivity(info);
                break;
            case R.id.ly_disable:
                // Toggle rule: 1 becomes 0 and any other value becomes 1, so 0 gives 1 and 1 gives
                // 0.
                int status = lock.getStatus() == 1 ? 0 : 1;
                showLoading();
                AdminScene.chgStatus(lock.getLockId(), status, new BaseObserver<Object>() {
                    @Override
                    public void OnFail(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }

                    @Override
                    public void OnSuccess(Object res) {
                        dismissLoading();
                        showSuccessToast("操作成功");
                        // The held lock and its label change only after the server reports
                        // success, so a failure leaves them showing the old status.
                        lock.setStatus(status);
                        tv_lock_status.setText(lock.getStatus() == 1 ? "解除禁用" : "禁用");
                    }
                });
                break;
            case R.id.ly_del:
                showLoading();
                // Delete runs at once with no confirmation dialog; on success it only shows a
                // toast and the screen stays open.
                AdminScene.delUserLock(lock.getLockId(), new BaseObserver<Object>() {
                    @Override
                    public void OnFail(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }

                    @Override
                    public void OnSuccess(Object res) {
                        dismissLoading();
                        showToast("操作成功");

                    }
                });
                break;
        }
    }
}
