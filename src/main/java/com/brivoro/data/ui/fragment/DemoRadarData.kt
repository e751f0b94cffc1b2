/*
 * Supplies a fixed list of five FivePointVO entries for strength, speed, endurance, pliable and
 * harmonize, each with value "0" and flag false.
 */
package com.brivoro.data.ui.fragment

import com.brivoro.data.data.FivePointVO

internal object DemoRadarData : () -> List<FivePointVO> {
    override fun invoke(): List<FivePointVO> {
        return listOf(
            FivePointVO("力量", "0", "STRENGTH", false), //力量
            FivePointVO("速度", "0", "SPEED", false), //速度
            FivePointVO("耐力", "0", "ENDURANCE", false), //耐力
            FivePointVO("柔韧", "0", "PLIABLE", false), //柔韧
            FivePointVO("协调", "0", "HARMONIZE", false), //协调
        )
    }
}
