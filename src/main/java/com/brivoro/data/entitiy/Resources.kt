/*
 * greenDAO stores these records in a table, and screens pass them as a Parcelable. The parcel
 * carries the three constructor fields and then id and resName, so a copy keeps its database key
 * and its name.
 */
package com.brivoro.data.entitiy

import android.os.Parcel
import android.os.Parcelable

import com.brivoro.data.utils.StringUtils

import org.greenrobot.greendao.annotation.Entity
import org.greenrobot.greendao.annotation.Id

/**
 * A downloadable media file (video, GIF, music). resName is the file name of resUrl without its
 * extension; resLocalPath is set once the file is downloaded.
 */
@Entity
data class Resources(
    var resId: Long = 0,
    var resUrl: String? = null,
    var resLocalPath: String? = null
) : Parcelable {

    /**
     * Because id is declared in the class body, it is left out of the data class's equals,
     * hashCode, toString and copy; a copy starts with a null id.
     */
    @Id(autoincrement = true)
    var id: Long? = null

    /**
     * Computed once when the object is built; a later change to resUrl does not update it.
     */
    var resName: String? = StringUtils.getResName(resUrl)

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString()
    ) {
        // The primary constructor has already set resName from resUrl; these reads then overwrite
        // id and resName with the parcelled values.
        id = source.readValue(Long::class.java.classLoader) as Long?
        resName = source.readString()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(resId)
        writeString(resUrl)
        writeString(resLocalPath)
        writeValue(id)
        writeString(resName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Resources> = object : Parcelable.Creator<Resources> {
            override fun createFromParcel(source: Parcel): Resources = Resources(source)
            override fun newArray(size: Int): Array<Resources?> = arrayOfNulls(size)
        }
    }
}
