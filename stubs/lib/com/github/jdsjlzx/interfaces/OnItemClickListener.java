/*
 * Stands in for the LRecyclerView library (com.github.jdsjlzx), which is not served: a row tap
 * listener for LRecyclerView.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    /**
     * @param view     the tapped row's view
     * @param position the row's position in the adapter's data (the refresh header not counted)
     */
    void onItemClick(View view, int position);
}
