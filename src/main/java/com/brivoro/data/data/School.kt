/*
 * Holds a school's id and name, read from JSON and passed between screens as a Parcelable.
 * schoolId is written as a plain int and schoolName as a nullable string, and the Parcel
 * constructor reads them back in that order.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class School(
    var schoolId: Int = 0,
    var schoolName: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(schoolId)
        writeString(schoolName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<School> = object : Parcelable.Creator<School> {
            override fun createFromParcel(source: Parcel): School = School(source)
            override fun newArray(size: Int): Array<School?> = arrayOfNulls(size)
        }
    }
}
