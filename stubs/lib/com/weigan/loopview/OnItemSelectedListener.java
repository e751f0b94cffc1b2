// Stand-in for LoopView's OnItemSelectedListener: the library is not served by any registry.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
