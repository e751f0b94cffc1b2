/*
 * Carries one child's profile between screens. Jackson fills it from server JSON and ignores
 * unknown fields, and Parcelable lets it travel in an Intent or Bundle. writeToParcel and the
 * Parcel constructor must list all fifteen fields in the same order with matching calls. A field
 * added to one but not the other shifts every later read.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A child bound to the logged-in parent. height and weight are in tenths (cm, kg), bmi in
 * hundredths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChildrenInfo(
    var childrenId: Long = 0,
    var realName: String? = null,
    var gender: String? = null,
    var childrenAge: Int? = null,
    var registerCode: String? = null,
    var height: Int? = null,
    var weight: Int? = null,
    var bmi: Int? = null,
    var schoolName: String? = null,
    var schoolType: String? = null,
    var grade: Int? = null,
    var childrenClass: Int? = null,
    var wristbandType: String? = null,
    var mac: String? = null,
    var wristbandDeviceId: String? = null
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * Nullable Ints go through writeValue, which writes a type tag, so null comes back as null;
     * childrenId is non-null and uses writeLong. A height of 1235 and a bmi of 1850 reach the
     * receiver as the same raw numbers, which mean 123.5 cm and a bmi of 18.50.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(childrenId)
        writeString(realName)
        writeString(gender)
        writeValue(childrenAge)
        writeString(registerCode)
        writeValue(height)
        writeValue(weight)
        writeValue(bmi)
        writeString(schoolName)
        writeString(schoolType)
        writeValue(grade)
        writeValue(childrenClass)
        writeString(wristbandType)
        writeString(mac)
        writeString(wristbandDeviceId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChildrenInfo> = object : Parcelable.Creator<ChildrenInfo> {
            override fun createFromParcel(source: Parcel): ChildrenInfo = ChildrenInfo(source)
            override fun newArray(size: Int): Array<ChildrenInfo?> = arrayOfNulls(size)
        }
    }
}
