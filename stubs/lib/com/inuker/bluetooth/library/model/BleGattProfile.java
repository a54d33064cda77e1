/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: the
 * services a connected device offers, as found by service discovery.
 */
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {

    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service : gattServices) {
            services.add(new BleGattService(service));
        }
    }

    public List<BleGattService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (BleGattService service : services) {
            sb.append("Service: ").append(service.getUUID()).append('\n');
            for (BleGattCharacter character : service.getCharacters()) {
                sb.append("  Character: ").append(character.getUuid()).append('\n');
            }
        }
        return sb.toString();
    }
}
