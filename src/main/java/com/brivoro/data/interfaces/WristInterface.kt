/*
 * Contract that takes a BleSleepModel and returns a BleSleepModel.
 */
package com.brivoro.data.interfaces

import com.brivoro.data.model.BleSleepModel

interface WristInterface {

    fun getData(ojb: BleSleepModel): BleSleepModel
}
