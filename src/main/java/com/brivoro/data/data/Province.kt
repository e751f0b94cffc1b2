/*
 * Represents a province for a picker list, which Jackson parses and Android sends through Parcels.
 * Jackson ignores any id key, and the picker shows provinceName.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.brivoro.data.entitiy.ipickdata.OptionsPick

@JsonIgnoreProperties(ignoreUnknown = true, value = ["id"])
data class Province(
    var provinceId: Long = 0,
    var provinceName: String?= null,
    var status: String?= null
) : OptionsPick(), Parcelable {
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString()
    )

    override fun getPickerViewText() = provinceName

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(provinceId)
        writeString(provinceName)
        writeString(status)
    }

    /**
     * Two Provinces with the same provinceId are equal whatever their name or status; any other
     * case is decided by OptionsPick's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is Province && provinceId == other.provinceId)
            return true
        return super.equals(other)
    }

    /**
     * Hashes only provinceId, so equal ids give equal hashes, as hash-based sets and maps need.
     */
    override fun hashCode(): Int = provinceId.hashCode()

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Province> = object : Parcelable.Creator<Province> {
            override fun createFromParcel(source: Parcel): Province = Province(source)
            override fun newArray(size: Int): Array<Province?> = arrayOfNulls(size)
        }
    }
}
