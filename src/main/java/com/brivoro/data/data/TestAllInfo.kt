/*
 * Holds one test's details (its item, scoring settings, media and nested tab and step lists) as a
 * mutable data class that Jackson fills from JSON. Every field has a default, so keys missing from
 * the JSON keep those defaults.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped rather than failing deserialization. tabCount is the only
 * non-nullable field and stays 0 when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true) // 使 Jackson 支持忽略未知字段
data class TestAllInfo(
    var testId: Int? = null,
    var testName: String? = null,
    var testItemId: Int? = null,
    var testItemName: String? = null,
    var gender: String? = null,
    var ageScope: String? = null,
    var tabCount: Int = 0,
    var computationRule: String? = null,
    var containOneDecimals: String? = null,
    var valueUnit: String? = null,
    var effectiveStatus: String? = null,
    var participationCount: Int?= null,
    var testGoal: String? = null,
    var theoryIntroduction: String? = null,
    var teachingVideo: String? = null,
    var teachingVideoPhoto: String? = null,
    var theoryDetail: String?= null,
    var coverPhotoAddr: String? = null,
    var tabList: List<Tab>? = null,
    var stepList: List<Step>? = null
)
