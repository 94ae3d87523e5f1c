package com.hudomju.swipe;

import android.view.View;

/**
 * Callback for a tap on one item in a list.
 */
public interface OnItemClickListener {

    /**
     * Receives the item that was selected
     * @param view view of the item that was selected
     * @param position position of the item that was selected
     */
    void onItemClick(View view, int position);
}
