/*
 * Groups combo items under an exercise name, decoded by Jackson with unknown fields skipped.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ExercisePlans(
    var itemName: String? = "",
    var list: MutableList<ComboItem>? = mutableListOf()
)
