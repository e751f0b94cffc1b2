package com.brivoro.data.entitiy.ipickdata

import org.greenrobot.greendao.annotation.Entity
import org.greenrobot.greendao.annotation.Id

/**
 * A class; kindergarten classes have schoolTypeId 1, the classes shared by the other types -1.
 */
@Entity
data class Classes(
    @Id(autoincrement = true)
    var id: Long? = null,
    var classId: Int = 0,
    var name: String? = null,
    var schoolTypeId: Long = 0
) : OptionsPick() {
    override fun getPickerViewText() = name
}
