package com.brivoro.data.model

/**
 * One hour's HRV value ("H:00"); the band sends it as a signed byte.
 */
class BleHRVDetailModel {
    var time: String = ""
    var hrv: Int = 0
}
