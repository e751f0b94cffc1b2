/*
 * Passes the end of a wristband data send back to the fragment: sendFinished calls setTimeArgs,
 * while success and failure are ignored.
 */
package com.brivoro.data.ui.fragment

import com.huichenghe.bleControl.Ble.DataSendCallback

/**
 * HealthDataFragment 的DataSendCallback
 */
class BluetoothStateSendCallback(private val receiver: BluetoothStateReceiver) : DataSendCallback {
    override fun sendSuccess(receveData: ByteArray) {
    }

    override fun sendFinished() {
        receiver.healthFragment.setTimeArgs()
    }

    override fun sendFailed() {
    }


}
