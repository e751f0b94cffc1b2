/*
 * Carries one review of a plan, which Jackson parses with unknown keys ignored and Android passes
 * through Parcels. The string fields default to empty but stay nullable, so a null from JSON is
 * kept.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PlanReview(
    var avatarUrl: String? = "",
    var childrenSchoolName: String? = "",
    var commentDetail: String? = "",
    var createTime: String? = "",
    var exerciseCount: Int = 0,
    var patriarchName: String? = ""
) : Parcelable {
    /**
     * Reads four strings, then the exerciseCount int, then patriarchName, in the same order
     * writeToParcel writes them; reordering either side shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(avatarUrl)
        writeString(childrenSchoolName)
        writeString(commentDetail)
        writeString(createTime)
        writeInt(exerciseCount)
        writeString(patriarchName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanReview> = object : Parcelable.Creator<PlanReview> {
            override fun createFromParcel(source: Parcel): PlanReview = PlanReview(source)
            override fun newArray(size: Int): Array<PlanReview?> = arrayOfNulls(size)
        }
    }
}
