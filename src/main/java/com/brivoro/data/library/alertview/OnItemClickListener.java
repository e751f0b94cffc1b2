package com.brivoro.data.library.alertview;

/**
 * Click on one of an {@link AlertView}'s buttons: position {@link AlertView#CANCELPOSITION} (-1) for the
 * cancel button, 0, 1, … for the other buttons in the order given to {@code setDestructive}.
 */
public interface OnItemClickListener {
    void onItemClick(AlertView o, int position);
}
