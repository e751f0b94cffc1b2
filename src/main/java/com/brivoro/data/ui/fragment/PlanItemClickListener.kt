/*
 * Handles a choice in an AlertView: cancel does nothing, and button 0 posts a UICallbackEvent with
 * ID_SHOW_DOWN and the downs list to the default EventBus; other positions are ignored.
 */
package com.brivoro.data.ui.fragment

import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.utils.events.UICallbackEvent
import org.greenrobot.eventbus.EventBus

internal class PlanItemClickListener(private val downs: List<*>) : OnItemClickListener {

    override fun onItemClick(view: AlertView, i: Int) {
        when (i) {
            AlertView.CANCELPOSITION -> Unit
            0 -> EventBus.getDefault().post(UICallbackEvent(UICallbackEvent.ID_SHOW_DOWN, downs))
        }

    }
}
