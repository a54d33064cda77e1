/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: the steps
 * of a search, told on the main thread.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    /** Called for every advertisement seen, so the same device may come more than once. */
    void onDeviceFounded(SearchResult device);

    /** All rounds are over. */
    void onSearchStopped();

    /** BluetoothClient.stopSearch (or a new search) ended the search early. */
    void onSearchCanceled();
}
