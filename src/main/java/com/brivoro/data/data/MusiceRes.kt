/*
 * Carries one music entry that is read from JSON or passed between Android components as a Parcel,
 * and the CREATOR rebuilds it through the Parcel constructor.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MusiceRes(
    var musicId: Long? = null,
    var musicUrl: String? = null,
    var playTime: Long? = null
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them, and readValue restores null, so a
     * missing musicId stays null.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun describeContents() = 0

    /**
     * writeValue keeps each nullable Long boxed with its null state, which writeLong would not.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(musicId)
        writeString(musicUrl)
        writeValue(playTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusiceRes> = object : Parcelable.Creator<MusiceRes> {
            override fun createFromParcel(source: Parcel): MusiceRes {
                return MusiceRes(source)
            }

            override fun newArray(size: Int): Array<MusiceRes?> {
                return arrayOfNulls(size)
            }
        }
    }

}
