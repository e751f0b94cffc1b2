/*
 * Holds an ad's link and photo URLs, filled by Jackson from JSON while skipping unknown keys, and
 * passed between Android components as a Parcelable.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AD(
    var adLinkUrl: String = "",
    var adPhotoUrl: String = ""
) : Parcelable {
    /**
     * Reads the link and then the photo URL, matching the order in writeToParcel; reading them in
     * another order would swap the two fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(adLinkUrl)
        writeString(adPhotoUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AD> = object : Parcelable.Creator<AD> {
            override fun createFromParcel(source: Parcel): AD = AD(source)
            override fun newArray(size: Int): Array<AD?> = arrayOfNulls(size)
        }
    }
}
