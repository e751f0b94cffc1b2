package com.brivoro.data.entitiy.ipickdata

import org.greenrobot.greendao.annotation.Entity
import org.greenrobot.greendao.annotation.Id

/**
 * A grade of a school type; gradeId counts from 1 within its type.
 */
@Entity
data class Grade(
    @Id(autoincrement = true)
    var id: Long? = null,
    var gradeId: Int = 0,
    var name: String? = null,
    var schoolTypeId: Int = 0
) : OptionsPick() {
    override fun getPickerViewText() = name
}
