/*
 * Dismisses the alert it is attached to on any position, cancel included.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener

object DismissRemainingTimeListener : OnItemClickListener {
    override fun onItemClick(o: AlertView, position: Int) {
        o.dismiss()
    }
}
