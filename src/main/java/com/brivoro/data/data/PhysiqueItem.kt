/*
 * Maps one physical test item from JSON, and only itemId takes part in data-class equality.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PhysiqueItem(
        var itemId: Long = 0,
        ) {
    var itemName: String? = ""

    var level: String? ="0"

    var resultUnit: String? =""

    var resultValue: String? =""

}
