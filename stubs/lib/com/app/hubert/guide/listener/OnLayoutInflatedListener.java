// Stand-in for NewbieGuide 2.x's OnLayoutInflatedListener: the library is not served by any registry.
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
