/*
 * Shows Repair records in rows of activity_lock_record_item, the same layout LockRecordAdapter
 * uses. It writes the repair description into tv_type and the repair time into tv_date, and does
 * not touch the layout's tv_password view.
 */
package com.alroren.lockmanager.views.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.model.entity.Repair;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.SuperViewHolder;

public class FixRecordAdapter extends ListBaseAdapter<Repair> {

    public FixRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_record_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        Repair repair = mDataList.get(position);
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        tv_type.setText(repair.getDescription());
        holder.getTextView(R.id.tv_date).setText(repair.getRepairTime());
    }
}
