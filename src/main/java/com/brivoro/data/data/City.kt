/*
 * A city that Jackson reads from JSON (dropping id, createTime, updateTime and unknown keys), that
 * a picker lists by cityName, and that Android can pass through a Parcel. Equality and hashing
 * depend on cityId only.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.brivoro.data.entitiy.ipickdata.OptionsPick

@JsonIgnoreProperties(ignoreUnknown = true, value = ["id", "createTime", "updateTime"])
data class City(
    //城市编号
    var cityId: Long = 0L,

    //城市名称
    var cityName: String? = null,

    //省份编码
    var provinceId: Long = 0L,

    var status: String? = null
) : OptionsPick(), Parcelable {

    override fun getPickerViewText(): String? { //这里返回的字符串就是选择器显示的文字
        return cityName
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (cityId, cityName, provinceId,
     * status); any mismatch shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readLong(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeLong(cityId)
                writeString(cityName)
                writeLong(provinceId)
                writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other is City) {
            return other.cityId == cityId
        }
        // For objects that are not a City, the result comes from the superclass equals.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return cityId.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
            override fun createFromParcel(source: Parcel): City {
                return City(source)
            }

            override fun newArray(size: Int): Array<City?> {
                return arrayOfNulls(size)
            }
        }
    }
}
