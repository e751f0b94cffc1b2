/*
 * Carries one child's profile, read from JSON by Jackson, which ignores unknown fields, and passed
 * between Android components as a Parcelable. Only childrenId is in the primary constructor, so
 * the data-class equals, hashCode, copy and toString use that id alone. writeToParcel and the
 * Parcel constructor must handle the fields in the same order with matching types.
 */
package com.brivoro.data.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class UserCenterChildrenInfo (
    var childrenId: Long  = 0
):Parcelable{
    var childrenAge: Int =0
    var bmi: Int = 0
    var gender: String? = "1"
    var mac: String? = ""
    var planCount: Int =0
    var realName: String? = ""
    var score: Int = 0
    var overTest: String = "0"
    var schoolId: Int = 0
    var studentId: Int = 0
    var wristbandDeviceId: String? = ""
    var wristbandType: String? = ""

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any mismatch shifts
     * every later value.
     */
    constructor(source: Parcel) : this(){
        childrenId = source.readLong()
        childrenAge = source.readInt()
        bmi = source.readInt()
        gender = source.readString()
        mac = source.readString()
        planCount = source.readInt()
        realName = source.readString()
        score = source.readInt()
        // Throws if this slot holds null, but overTest is non-null, so writeToParcel never writes
        // null here.
        overTest = source.readString()!!
        schoolId = source.readInt()
        studentId = source.readInt()
        wristbandDeviceId = source.readString()
        wristbandType = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(childrenId)
        dest.writeInt(childrenAge)
        dest.writeInt(bmi)
        dest.writeString(gender)
        dest.writeString(mac)
        dest.writeInt(planCount)
        dest.writeString(realName)
        dest.writeInt(score)
        dest.writeString(overTest)
        dest.writeInt(schoolId)
        dest.writeInt(studentId)
        dest.writeString(wristbandDeviceId)
        dest.writeString(wristbandType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCenterChildrenInfo> = object : Parcelable.Creator<UserCenterChildrenInfo> {
            override fun createFromParcel(source: Parcel): UserCenterChildrenInfo {
                return UserCenterChildrenInfo(source)
            }

            override fun newArray(size: Int): Array<UserCenterChildrenInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
