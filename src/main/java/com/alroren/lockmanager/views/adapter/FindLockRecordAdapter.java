/*
 * Shows Retrieve records in rows of activity_find_lock_record_item, putting the serial number,
 * retrieve time and a status label into the row's three text views.
 */
package com.alroren.lockmanager.views.adapter;

import android.content.Context;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.model.entity.Retrieve;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.SuperViewHolder;

public class FindLockRecordAdapter extends ListBaseAdapter<Retrieve> {



    public FindLockRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_lock_record_item;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        Retrieve retrieve = mDataList.get(position);
        holder.getTextView(R.id.tv_sn).setText(retrieve.getSerialNumber());
        holder.getTextView(R.id.tv_date).setText(retrieve.getRetrieveTime());

        // Status codes 1, 2 and 3 map to the review, review-succeeded and review-failed strings.
        // Any other code leaves the empty string, so the status view is cleared rather than
        // keeping text from an earlier bind.
        String status = "";
        switch (retrieve.getStatus()){
            case 1:
                status =  mContext.getResources().getString(R.string.status_review);
                break;
            case 2:
                status = mContext.getResources().getString(R.string.status_review_success);
                break;
            case 3:
                status =  mContext.getResources().getString(R.string.status_review_failed);
                break;
        }
        holder.getTextView(R.id.tv_status).setText(status);

    }
}
