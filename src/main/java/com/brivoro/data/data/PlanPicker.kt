/*
 * Represents one pickable option that Jackson fills from JSON and Android passes between
 * components as a Parcelable. itemName only reads itemValue back, and the getter annotation hides
 * it from Jackson. The Parcel constructor reads fields in the exact order writeToParcel writes
 * them, so the two must change together.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The server sends itemValue as "itemName" and itemLevel as "itemType".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PlanPicker(var itemCode: Int? = null,
                      @set:JsonProperty("itemName") var itemValue: String? = null,
                      @set:JsonProperty("itemType") var itemLevel: String?  = null,
                      var picked: Boolean = false
) : Parcelable {
    @get:JsonIgnore
    val itemName: String? get() = itemValue
    val isPicked: Boolean get() = picked

    /**
     * readValue pairs with writeValue so that a null itemCode survives the round trip, and picked
     * comes back true only for the int 1.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(itemCode)
        writeString(itemName)
        writeString(itemLevel)
        writeInt((if (isPicked) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanPicker> = object : Parcelable.Creator<PlanPicker> {
            override fun createFromParcel(source: Parcel): PlanPicker = PlanPicker(source)
            override fun newArray(size: Int): Array<PlanPicker?> = arrayOfNulls(size)
        }
    }
}
