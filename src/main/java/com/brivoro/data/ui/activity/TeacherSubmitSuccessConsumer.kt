/*
 * Handles a successful submit. Any code other than "2" posts event 31 with the child id and closes
 * the screen. A null code does neither. The server message is shown as a toast in every case where
 * it is present.
 */
package com.brivoro.data.ui.activity

import android.widget.Toast

import com.brivoro.data.data.BindChild
import com.brivoro.data.utils.events.UICallbackEvent

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

internal class TeacherSubmitSuccessConsumer(private val listener: TeacherSubmitClickListener) : Consumer<BindChild> {
    override fun accept(child: BindChild) {
        child.code?.let {
            if(it != "2"){
                EventBus.getDefault().post(UICallbackEvent(31, listener.activity.childrenId))
                listener.activity.finish()
            }
        }
          // The toast is shown whether or not the screen closed.
          child.msg?.let { Toast.makeText(listener.activity,it, Toast.LENGTH_SHORT).show() }
    }
}
