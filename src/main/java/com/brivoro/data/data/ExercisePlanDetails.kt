/*
 * Holds an exercise plan's playback details, decoded by Jackson with unknown JSON fields skipped.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class ExercisePlanDetails(
    var playGifTime: Long?=0
){
    /**
     * Properties declared in the body are left out of the data class's equals, hashCode, copy and
     * toString.
     */
    var videoId : Long = 0
    var videoUrl : String = ""
    var planGif : ArrayList<GifRes>? = null
    var planMusic : ArrayList<MusiceRes>? = null
}
