/*
 * Implements DataSendCallback with empty bodies, so a send using it ignores success, completion
 * and failure alike.
 */
package com.brivoro.data.ui.fragment

import com.huichenghe.bleControl.Ble.DataSendCallback

/**
 * HealthDataFragment 的DataSendCallback
 */
class SetTimeArgsCallback : DataSendCallback {
    override fun sendFailed() {
    }

    override fun sendFinished() {
    }

    override fun sendSuccess(receveData: ByteArray) {
    }


}
