/*
 * Shows OperationLog entries in rows of activity_lock_record_item: an operation label chosen from
 * the type code, the operation time and the password. A password of exactly 15 characters is
 * grouped with dashes. Tapping the password copies the text as displayed to the system clipboard
 * and shows a copy-success toast.
 */
package com.alroren.lockmanager.views.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.model.entity.OperationLog;
import com.alroren.lockmanager.views.activity.MyApplication;
import com.turing.framework.utils.ToastUtil;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.SuperViewHolder;

public class LockRecordAdapter extends ListBaseAdapter<OperationLog> {
    public LockRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_record_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        OperationLog operationLog = mDataList.get(position);
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        final TextView tv_password = (TextView) holder.getView(R.id.tv_password);
        // Codes 1 to 5 each pick their own label. Every other code, such as 0 or 6, falls into the
        // last branch and reads as NFC open.
        if (operationLog.getOperationType() == 1) {
            tv_type.setText(mContext.getString(R.string.get_dec_code));
        }else if (operationLog.getOperationType() == 2){
            tv_type.setText(mContext.getString(R.string.get_open_code));
        }else if(operationLog.getOperationType() == 3 ) {
            tv_type.setText(mContext.getString(R.string.ble_open_type));
        }else if (operationLog.getOperationType() == 4) {
            tv_type.setText(mContext.getString(R.string.ble_finger_reset));
        }else if (operationLog.getOperationType() == 5) {
            tv_type.setText(mContext.getString(R.string.ble_finger_del));
        } else {
            tv_type.setText(mContext.getString(R.string.nfc_open));
        }
        holder.getTextView(R.id.tv_date).setText(operationLog.getOperationTime());

        // A 15-character password is split into groups of four. Each insert index counts the
        // dashes already added, so inserting at 4, 9 and 14 turns 123456789012345 into
        // 1234-5678-9012-345. Other lengths, and empty or null values, are shown as they are.
        if(!TextUtils.isEmpty(operationLog.getPassword()) && operationLog.getPassword().length() == 15){
            StringBuilder stringBuilder = new StringBuilder(operationLog.getPassword());
            stringBuilder.insert(4,"-");
            stringBuilder.insert(9,"-");
            stringBuilder.insert(14,"-");
            tv_password.setText(stringBuilder.toString());
        }else{
            tv_password.setText(operationLog.getPassword());
        }
        // The listener reads tv_password's text at click time, so the dashed form is what gets
        // copied. The clipboard service comes from the application instance rather than mContext.
        tv_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager)MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, tv_password.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtil.show(R.string.copy_success);

            }
        });
    }
}
