/*
 * Holds one school type row for greenDAO that can also be passed as a Parcelable. The parcel
 * carries id as a nullable Long through writeValue, then typeId, then name, and the Parcel
 * constructor reads them back in that order.
 */
package com.brivoro.data.entitiy.ipickdata

import android.os.Parcel
import android.os.Parcelable

import org.greenrobot.greendao.annotation.Entity
import org.greenrobot.greendao.annotation.Id

/**
 * School type: typeId 1 kindergarten, 2 primary, 3 junior high, 4 high school.
 */
@Entity
data class SchoolType(
    @Id
    var id: Long? = null,
    var typeId: Int = 0,
    var name: String? = null
) : OptionsPick(), Parcelable {

    /**
     * Returns name as the picker text, or null when no name is set.
     */
    override fun getPickerViewText() = name

    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeInt(typeId)
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SchoolType> = object : Parcelable.Creator<SchoolType> {
            override fun createFromParcel(source: Parcel): SchoolType = SchoolType(source)
            override fun newArray(size: Int): Array<SchoolType?> = arrayOfNulls(size)
        }
    }
}
