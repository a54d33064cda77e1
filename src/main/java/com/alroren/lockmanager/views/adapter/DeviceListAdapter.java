/*
 * Binds scanned BleLock entries to rows of activity_device_list_item, using the mDataList and
 * mContext inherited from ListBaseAdapter. Each bind reads the lock's device name, registration
 * and connection flags, battery value and RSSI. From these it sets the name text, status text,
 * fingerprint icon, battery gauge and a tinted signal icon.
 */
package com.alroren.lockmanager.views.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.common.WiFiUtils;
import com.alroren.lockmanager.model.entity.BleLock;
import com.alroren.lockmanager.model.entity.SignalStrength;
import com.alroren.lockmanager.views.view.MyBattery;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.SuperViewHolder;

public class DeviceListAdapter extends ListBaseAdapter<BleLock>{
    public DeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        BleLock bleLock = mDataList.get(position);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        ImageView iv_signal = holder.getImageView(R.id.iv_signal);
        MyBattery battery = (MyBattery) holder.getView(R.id.lock_charge);
        ImageView finger = holder.getImageView(R.id.finger);

        String name = bleLock.getDevice().getName();
        // Only names starting with S8 show the finger icon; a null name hides it.
        if (name != null && name.startsWith("S8")) {
            finger.setVisibility(View.VISIBLE);
        } else {
            finger.setVisibility(View.GONE);
        }

        // Registration is checked before connection, so a registered lock reads as registered even
        // while connected.
        if (bleLock.isReg()) {
            tv_status.setText(mContext.getString(R.string.tv_registered));
        } else if  (bleLock.isConnected()) {
            tv_status.setText(mContext.getString(R.string.tv_ble_connected));
        } else {
            tv_status.setText(mContext.getString(R.string.tv_ble_dis_connected));
        }

        // A battery value of zero or below hides the gauge instead of drawing it.
        if (bleLock.getBattery() > 0) {
            battery.setVisibility(View.VISIBLE);
            battery.setBatteryValue(bleLock.getBattery());
        } else {
            battery.setVisibility(View.GONE);
        }
        // A null or empty name falls back to the device address.
        if (name != null && name.length() > 0) {
            tv_name.setText(name);
        } else {
            tv_name.setText(bleLock.getDevice().getAddress());
        }
        // The 5-step level is used directly as an index into SignalStrength.values(), so it must
        // stay within the enum's range. The chosen constant supplies both the icon and its tint
        // colour.
        int signalLevel = WiFiUtils.calculateSignalLevel(bleLock.getDevice().rssi,5);
        SignalStrength signalStrength = SignalStrength.values()[signalLevel];
        iv_signal.setImageResource(signalStrength.imageResource());
        iv_signal.setColorFilter(ContextCompat.getColor(mContext, signalStrength.colorResource()));
    }
}
