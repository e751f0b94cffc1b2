/*
 * After a guide page inflates, clicking its iv_next view switches the controller to page 1 and
 * posts UICallbackEvent(24, "") to the default EventBus; iv_next must exist there.
 */
package com.brivoro.data.ui.fragment

import android.view.View
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.brivoro.data.R
import com.brivoro.data.utils.events.UICallbackEvent
import org.greenrobot.eventbus.EventBus

internal object NextButtonInflatedListener2 : OnLayoutInflatedListener {
    override fun onLayoutInflated(view: View, controller: Controller) {
        view.findViewById<View>(R.id.iv_next).setOnClickListener {
            controller.showPage(1)
            EventBus.getDefault().post(UICallbackEvent(24, ""))
        }
    }
}
