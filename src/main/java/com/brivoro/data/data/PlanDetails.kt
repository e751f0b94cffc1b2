/*
 * Holds one plan's details as Jackson binds them from JSON, ignoring unknown keys so extra server
 * fields do not break parsing. Only planId is in the primary constructor, so the generated equals,
 * hashCode, toString and copy see only planId, and every other field is a mutable property set
 * after construction.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PlanDetails(var planId: Int = 0) {
    var videoId: Long? = null
    var avatarUrlList: MutableList<String>? = null
    var eachGroupNum: Int? = null
    var eachGroupNumUnit: String? = null
    var exerciseCount: Int = 0
    var openStatus: String? = null
    var participationCount: Int = 0
    var planToolList: List<String>? = null
    var planStepList: MutableList<String> = mutableListOf()
    var ageScope: String = ""
    var defaultPlan: String = ""
    var detailIntroduction: String = ""
    var detailPresentation: String = ""
    /**
     * Each of these three flags maps to an is-prefixed JSON key and stays "0" when that key is
     * absent.
     */
    @JsonProperty("isHavePlan")
    var havePlan: String = "0"
    @JsonProperty("isHaveResult")
    var haveResult: String = "0"
    @JsonProperty("isNeedTool")
    var needTool: String = "0"
    var itemLevelName: String = ""
    var itemOrientationName: String = ""
    var planGif: ArrayList<GifRes>? = null
    var planMusic: ArrayList<MusiceRes>? = null
    var planDuration: String = ""
    var planName: String = ""
    var planPhoto: String = ""
    var sex: String? = null
    var teachingVideo: String = ""
    var teachingVideoPhoto: String = ""
    var playGifTime: Int? = null
    var playGifUrl: String? = null
    var playMusicUrl: String? = null
    var videoUrl: String? = null
}
