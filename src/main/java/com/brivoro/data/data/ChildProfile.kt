/*
 * Holds a child's profile mapped by Jackson from JSON, skipping unknown keys, and flattened into a
 * Parcel to move between Android components. CREATOR rebuilds it through the Parcel constructor,
 * which must read fields in the same order writeToParcel writes them.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ChildProfile(
    var childrenId: Long = 0,
    var age: Int? = 0,
    var cityId: Long? = 0,
    var cityName: String? = "",
    var gender: String? = "",
    var realName: String? = "",
    var schoolId: String? = "",
    var schoolName: String? = "",
    var myChild: String? = null
) : Parcelable {
    /**
     * Reads one long, then two boxed values, then six strings; a read out of order shifts every
     * later field.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        // age and cityId are written with writeValue, so they are read back the same way
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * childrenId cannot be null, so writeLong is enough; writeString also accepts the nullable
     * string fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(childrenId)
        writeValue(age)
        writeValue(cityId)
        writeString(cityName)
        writeString(gender)
        writeString(realName)
        writeString(schoolId)
        writeString(schoolName)
        writeString(myChild)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChildProfile> = object : Parcelable.Creator<ChildProfile> {
            override fun createFromParcel(source: Parcel): ChildProfile = ChildProfile(source)
            override fun newArray(size: Int): Array<ChildProfile?> = arrayOfNulls(size)
        }
    }
}
