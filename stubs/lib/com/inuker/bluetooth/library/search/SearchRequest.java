/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a BLE
 * search of a number of rounds, each of a fixed length.
 */
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    /** Milliseconds of one scan round. */
    public int getDuration() {
        return duration;
    }

    /** Number of scan rounds. */
    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration = 10000;
        private int times = 1;

        /** Scans for BLE devices times rounds of duration milliseconds each. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
