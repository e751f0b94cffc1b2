// Stand-in for Android-PickerView 4.1's OnDismissListener: the library is not served by any registry.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
