/*
 * Carries one child's test result from JSON; keys missing from the input keep their defaults,
 * which are null, or empty for the two lists.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TestResultInfo(
        var childrenAge:Int?=null,
        var childrenId:Int?=null,
        var childrenName:String?=null,
        var defeatProportion:Int?=null,
        var list:List<Int>?= ArrayList(),
        var peopleNumList:List<Int>?= ArrayList(),
        var remainNum:Int?=null,
        var resultValue:String?=null,
        var score:String?=null,
        var testResultId:Int?=null,
        var testStatisticsId:Int?=null,
        var firstLine : Int ?=null,
        var secondLine : Int ?=null,
        var thirdLine : Int ?=null
){
    /**
     * Declared in the class body rather than the constructor, so it is left out of equals,
     * hashCode, copy and toString.
     */
    @Deprecated("delete")
    var maxCount:Int?=null
}
