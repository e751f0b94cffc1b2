/*
 * Supplies a dismiss listener with an empty body, so dismissing does nothing further.
 */
package com.brivoro.data.ui.fragment

import android.content.DialogInterface

/**
 * HealthDataFragment 的Lambda
 */


object DismissNoOpListener: DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {

    }

}
