package com.brivoro.data.model

/**
 * A blood-pressure history packet from the wristband.
 */
class BleBloodModel {
    var date: String = ""
    var data: List<BleBloodDetailModel> = ArrayList()
}
