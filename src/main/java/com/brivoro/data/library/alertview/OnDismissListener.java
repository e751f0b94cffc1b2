package com.brivoro.data.library.alertview;

/** Called once when an {@link AlertView} goes away, whatever closed it; {@code o} is the AlertView. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
