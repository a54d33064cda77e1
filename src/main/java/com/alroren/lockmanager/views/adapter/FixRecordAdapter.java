package com.alroren.lockmanager.views.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.model.entity.OperationLog;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.SuperViewHolder;

public class FixRecordAdapter extends ListBaseAdapter<OperationLog> {

    public FixRecordAdapter(Context context) {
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
        // Only type 1 gets the first label. Every other value, including unknown ones, gets the
        // second.
        if (operationLog.getOperationType() == 1) {
            tv_type.setText("获取开锁密码");
        } else {
            tv_type.setText("获取重置密码");
        }
        holder.getTextView(R.id.tv_date).setText(operationLog.getOperationTime());
    }
}
