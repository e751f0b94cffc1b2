/*
 * Holds an exercise entry decoded by Jackson, which skips unknown JSON fields, and supplies its
 * picker label.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.brivoro.data.entitiy.ipickdata.OptionsPick

@JsonIgnoreProperties(ignoreUnknown = true)
data class ExerciseItem(
    var itemId: Int?=0,
    var itemName: String?="",
):OptionsPick() {
    /**
     * A null name gives an empty label.
     */
    override fun getPickerViewText() = itemName?:""
}
