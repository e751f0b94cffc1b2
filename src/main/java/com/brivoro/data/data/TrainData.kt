/*
 * Pairs a nullable group number with a nullable status, both starting at 0.
 */
package com.brivoro.data.data

data class TrainData(
    var group: Int? = 0,
    var status: Int? = 0
)
