/*
 * Describes a training plan that is filled from JSON and passed between Android components as a
 * Parcel. The Parcel constructor and writeToParcel must list fields in the same order and with the
 * same types, and the nested GifRes and MusiceRes lists travel as typed lists through their
 * CREATORs. Only childrenPlanId is in the primary constructor, so data-class equals, hashCode and
 * copy consider just that field.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Plan(var childrenPlanId: Long = 0) : Parcelable {

    /**
     * The JSON key defaultPlan maps to isDefaultPlan, and its value is kept as a string.
     */
    @JsonProperty("defaultPlan")  //默认计划
    var isDefaultPlan: String? = null

    @JsonProperty("isCompleted")
    var isCompleted: String? = null

    @JsonProperty("isNeedTool")
    var isNeedTool: String? = null

    var itemLevelName: String? = null

    var itemOrientationName: String? = null

    var participationCount: Int = 0

    var planDuration: String? = null

    var planId: Long = 0

    var comboId: Long = 0

    var planName: String? = null

    var planPhoto: String? = null

    var planGroupNum: Long = 0

    var playGifTime: Int = 0

    var comboDescribe: String? = null

    var videoId: Long? = null

    var videoUrl: String? = null

     var planGif: MutableList<GifRes>? = mutableListOf()

     var planMusic:MutableList<MusiceRes>? = mutableListOf()

    /**
     * Delegates to this() for the default id, then overwrites every field in writeToParcel's
     * order, so adding a field means changing both sides together or later reads shift onto the
     * wrong data.
     */
    constructor(source: Parcel) : this() {
        childrenPlanId = source.readLong()
        isDefaultPlan = source.readString()
        isCompleted = source.readString()
        isNeedTool = source.readString()
        itemLevelName = source.readString()
        itemOrientationName = source.readString()
        participationCount = source.readInt()
        planDuration = source.readString()
        planId = source.readLong()
        comboId = source.readLong()
        planName = source.readString()
        planPhoto = source.readString()
        planGroupNum = source.readLong()
        playGifTime = source.readInt()
        comboDescribe = source.readString()
        // readLong never yields null, so a null videoId, written as 0, comes back as 0L.
        videoId = source.readLong()
        videoUrl = source.readString()
        // Each list is rebuilt element by element through that type's CREATOR.
        planGif = source.createTypedArrayList(GifRes.CREATOR)
        planMusic = source.createTypedArrayList(MusiceRes.CREATOR)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(childrenPlanId)
        writeString(isDefaultPlan)
        writeString(isCompleted)
        writeString(isNeedTool)
        writeString(itemLevelName)
        writeString(itemOrientationName)
        writeInt(participationCount)
        writeString(planDuration)
        writeLong(planId)
        writeLong(comboId)
        writeString(planName)
        writeString(planPhoto)
        writeLong(planGroupNum)
        writeInt(playGifTime)
        writeString(comboDescribe)
        writeLong(videoId ?:0)
        writeString(videoUrl)
        // Typed lists, matching createTypedArrayList on the reading side
        writeTypedList(planGif)
        writeTypedList(planMusic)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Plan> = object : Parcelable.Creator<Plan> {
            override fun createFromParcel(source: Parcel): Plan {
                return Plan(source)
            }

            override fun newArray(size: Int): Array<Plan?> {
                return arrayOfNulls(size)
            }
        }
    }

}
