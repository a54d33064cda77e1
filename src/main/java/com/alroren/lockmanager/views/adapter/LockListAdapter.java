/*
 * Shows Lock entries in rows of activity_lock_list_item: the lock's name and serial number, plus
 * one or two icons inside ly_img chosen by the lock type. Each bind first hides both icons,
 * restores horizontal orientation and sets the default images. The type branch then turns on only
 * what it needs, so a row never keeps icons, images or orientation from a lock bound to it
 * earlier.
 */
package com.alroren.lockmanager.views.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.model.entity.Lock;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.SuperViewHolder;

public class LockListAdapter extends ListBaseAdapter<Lock> {
    public LockListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_list_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        Lock lock = mDataList.get(position);
        ImageView img_lock = holder.getImageView(R.id.img_lock);
        img_lock.setVisibility(View.GONE);
        ImageView img_ble = holder.getImageView(R.id.img_ble);
        img_ble.setVisibility(View.GONE);
        TextView tv_lock_name = (TextView) holder.getView(R.id.tv_lock_name);
        TextView tv_lock_sn = (TextView) holder.getView(R.id.tv_lock_sn);
        LinearLayout ly_img = (LinearLayout) holder.getView(R.id.ly_img);
        ly_img.setOrientation(LinearLayout.HORIZONTAL);

        tv_lock_name.setText(lock.getLockName());
        tv_lock_sn.setText(lock.getSerialNumber());

        img_lock.setImageResource(R.mipmap.lock_item);
        img_ble.setImageResource(R.mipmap.lock_ble);

        // Type 2 shows only the BLE icon, and type 3 shows the lock and BLE icons side by side.
        // Type 4 stacks them vertically with the lock_ble and ble_finger images. Type 5 shows just
        // the lock icon as lock_nfc, and any other type shows the plain lock_item icon alone.
        if (lock.getLockType() == 2) {
            img_ble.setVisibility(View.VISIBLE);
        } else if (lock.getLockType() == 3) {
            img_lock.setVisibility(View.VISIBLE);
            img_ble.setVisibility(View.VISIBLE);
        } else if (lock.getLockType() == 4) {
            ly_img.setOrientation(LinearLayout.VERTICAL);
            img_lock.setVisibility(View.VISIBLE);
            img_ble.setVisibility(View.VISIBLE);
            img_lock.setImageResource(R.mipmap.lock_ble);
            img_ble.setImageResource(R.mipmap.ble_finger);
        }else if (lock.getLockType() == 5) {
            img_lock.setVisibility(View.VISIBLE);
            img_lock.setImageResource(R.mipmap.lock_nfc);
        } else {
            img_lock.setVisibility(View.VISIBLE);
        }
    }
}
