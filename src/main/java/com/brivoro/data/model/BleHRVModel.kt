package com.brivoro.data.model

/**
 * A day's HRV packet from the wristband: one value per hour.
 */
class BleHRVModel {
    var date: String = ""
    var data: List<BleHRVDetailModel> = ArrayList()
}
