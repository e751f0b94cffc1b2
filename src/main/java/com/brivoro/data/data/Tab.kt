/*
 * Describes one tab of a physical test; it is filled from JSON and sent between screens as a
 * Parcelable. All seventeen fields go to the parcel in declaration order. Any reordering must
 * change writeToParcel and the Parcel constructor together.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One tab of a physical test. tabType "1"/"2"/"3" picks the input screen; testType "1" is a
 * numeric value, else yes/no. valueStart and valueEnd are scaled by 10000, maxTime is in ms.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Tab(
    var testTabId: Int? = null,
    var tabName: String? = null,
    var orderIndex: Int? = null,
    var tabType: String? = null,
    var testType: String? = null,
    var containOneDecimals: String? = null,
    var valueStart: Int? = null,
    var valueEnd: Int? = null,
    var valueUnit: String? = null,
    var yesName: String? = null,
    var noName: String? = null,
    var pictureUrl: String? = null,
    var tabDescribe: String? = null,
    var containMusic: String? = null,
    var musicId: Long? = null,
    var containMusicUrl: String? = null,
    var maxTime: Long? = null
) : Parcelable {
    /**
     * Int and Long fields use readValue so that an absent value stays null. musicId and maxTime
     * were written as boxed Longs and must be cast to Long?; casting them to Int? would fail.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun describeContents() = 0

    /**
     * Values are written raw. With the scale of 10000, a valueStart of 15000 stands for 1.5 and
     * travels as 15000, and a maxTime of 60000 is 60 seconds.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(testTabId)
        writeString(tabName)
        writeValue(orderIndex)
        writeString(tabType)
        writeString(testType)
        writeString(containOneDecimals)
        writeValue(valueStart)
        writeValue(valueEnd)
        writeString(valueUnit)
        writeString(yesName)
        writeString(noName)
        writeString(pictureUrl)
        writeString(tabDescribe)
        writeString(containMusic)
        writeValue(musicId)
        writeString(containMusicUrl)
        writeValue(maxTime)
    }

    companion object {
        /**
         * Android reads this static CREATOR to rebuild a Tab; newArray gives a null-filled array
         * of the requested size.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Tab> = object : Parcelable.Creator<Tab> {
            override fun createFromParcel(source: Parcel): Tab = Tab(source)
            override fun newArray(size: Int): Array<Tab?> = arrayOfNulls(size)
        }
    }
}
