/*
 * Holds one reading's time and its pressure, heart-rate and SPO2 values.
 */
package com.brivoro.data.model

/**
 * One blood-pressure record ("HH:mm").
 */
class BleBloodDetailModel {
    var time: String = ""
    var systolicPressure: Int = 0
    var diastolicPressure: Int = 0
    var heartRat: Int = 0
    var SPO2: Int = 0
}
