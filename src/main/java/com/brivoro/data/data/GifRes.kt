/*
 * Describes a GIF by id, URL and play time, read leniently from JSON and passed between Android
 * components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GifRes(
    /**
     * 图片Id
     */
    var gifId: Long? = null,
    /**
     * 图片Url
     */
    var gifUrl: String? = null,
    /**
     * 播放时间
     */
    var playTime: Long? = null,
) : Parcelable {
    /**
     * readValue with a boxed Long keeps a null id or play time null on the way back.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(gifId)
        writeString(gifUrl)
        writeValue(playTime)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GifRes> = object : Parcelable.Creator<GifRes> {
            override fun createFromParcel(source: Parcel): GifRes = GifRes(source)
            // Returns an array filled with nulls, which the framework then fills.
            override fun newArray(size: Int): Array<GifRes?> = arrayOfNulls(size)
        }
    }
}
