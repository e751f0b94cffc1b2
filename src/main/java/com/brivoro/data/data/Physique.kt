/*
 * Maps a school physical test result from JSON, including its list of test items.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Physique(
    var existValue:String = "0",
    var schoolMame:String? ="",
    var testDate:String? = "",
    )
{
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore this list.
     */
    @JsonProperty("schoolTestResultInfo")
    var resutList:MutableList<PhysiqueItem>? = mutableListOf()
}
