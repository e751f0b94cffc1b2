/*
 * After a guide page inflates, clicking its iv_ok view removes the guide via the controller and
 * posts UICallbackEvent(12, "") to the default EventBus; iv_ok must exist there.
 */
package com.brivoro.data.ui.fragment

import android.view.View
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.brivoro.data.R
import com.brivoro.data.utils.events.UICallbackEvent
import org.greenrobot.eventbus.EventBus

internal object OkButtonInflatedListener2 : OnLayoutInflatedListener {
    override fun onLayoutInflated(view: View, controller: Controller) {
        view.findViewById<View>(R.id.iv_ok).setOnClickListener {
            controller.remove()
            EventBus.getDefault().post(UICallbackEvent(12, ""))
        }
    }
}
