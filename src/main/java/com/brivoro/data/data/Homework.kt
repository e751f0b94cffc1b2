/*
 * Holds a child's homework standard for the term and for the holiday; it is read from JSON and
 * passed between screens as a Parcelable. The over-prefixed fields mirror the term fields one for
 * one. The parcel order is three strings, then the four term counts and times, then
 * overFamilyHave, then the four holiday counts and times.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * School homework standard of a child: term part and holiday ("over") part; times in ms.
 * semesterOverType "1"/"2" term only, "3" winter holiday, "4" summer holiday.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Homework(
    var semesterOverType: String? = null,
    var yearSemesterName: String? = null,
    var familyHave: String? = null,
    var needExerciseCount: Int? = null,
    var exerciseCount: Int? = null,
    var needExerciseTime: Int? = null,
    var exerciseTime: Int? = null,
    var overFamilyHave: String? = null,
    var overNeedExerciseCount: Int? = null,
    var overExerciseCount: Int? = null,
    var overNeedExerciseTime: Int? = null,
    var overExerciseTime: Int? = null
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes. readValue with a class loader returns the boxed
     * Int, or the null, that writeValue stored.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    /**
     * Times keep their raw millisecond value on both sides, so a needExerciseTime of 1800000 still
     * means 30 minutes after unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(semesterOverType)
        writeString(yearSemesterName)
        writeString(familyHave)
        writeValue(needExerciseCount)
        writeValue(exerciseCount)
        writeValue(needExerciseTime)
        writeValue(exerciseTime)
        writeString(overFamilyHave)
        writeValue(overNeedExerciseCount)
        writeValue(overExerciseCount)
        writeValue(overNeedExerciseTime)
        writeValue(overExerciseTime)
    }

    companion object {
        /**
         * Android reads this static CREATOR to rebuild a Homework; createFromParcel delegates to
         * the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Homework> = object : Parcelable.Creator<Homework> {
            override fun createFromParcel(source: Parcel): Homework = Homework(source)
            override fun newArray(size: Int): Array<Homework?> = arrayOfNulls(size)
        }
    }
}
