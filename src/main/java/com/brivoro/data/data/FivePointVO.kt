/*
 * Supplies one test item's name and score to the radar chart through IRadarSources, turning the
 * textual pointValue into a float for plotting.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.brivoro.data.widget.radarview.IRadarSources

/*
   描述：体测项目成绩
*/
@JsonIgnoreProperties(ignoreUnknown = true)
data class FivePointVO(
    var name: String = "",
    var pointValue: String = "",
    var pointCode: String = ""
) : IRadarSources {
    /**
     * The secondary constructor lets callers switch drawing off; the primary constructor leaves
     * drawScore true.
     */
    constructor(name: String, pointValue: String, pointCode: String, drawScore: Boolean) : this(
        name,
        pointValue,
        pointCode
    ) {
        this.drawScore = drawScore
    }

    override fun drawScore(): Boolean {
        return drawScore
    }

    /**
     * 是否需要画
     */
    var drawScore: Boolean = true

    override fun score(): Float {
        return try {
            val toFloat = pointValue.toFloat()
            // Scores above 10 are clamped, so "12.5" plots as 10; negative values pass through
            // unchanged.
            if (toFloat > 10) {
                10f
            } else {
                toFloat
            }
        } catch (e: Exception) {
            // Blank or non-numeric text such as "" plots as 0 instead of throwing.
            0f
        }
    }

    override fun title(): String {
        return name
    }
}
