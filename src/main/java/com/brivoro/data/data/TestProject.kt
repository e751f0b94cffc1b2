/*
 * Holds one test's details from JSON; every field is nullable and defaults to null, so keys
 * missing from the input stay null.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TestProject(
        var ageScope:String?=null,
        var coverPhotoAddr:String?=null,
        var haveTest:String?=null,
        var materialId:Int?=null,
        var materialUrl:String?=null,
        var musicList:List<MusiceRes>?=null,
        var participationCount:Int?=null,
        var testGoal:String?=null,
        var testId:Int?=null,
        var testName:String?=null,
        var theoryIntroduction:String?=null
)
