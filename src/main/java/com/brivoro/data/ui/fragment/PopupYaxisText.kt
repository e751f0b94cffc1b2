/*
 * Formats a chart's Y-axis value as a short label: small values stay as they are, thousands get a
 * "K" suffix and millions an "M" suffix, each rounded to one decimal.
 */
package com.brivoro.data.ui.fragment

import com.brivoro.data.library.jgraph.inter.GraphYaxisText
import java.math.BigDecimal
import java.math.RoundingMode

object PopupYaxisText : GraphYaxisText {

    override fun getYaxisText(y: Int): String {
        /**
         *  y轴小于等于994时，显示原值
         */
        var yText = y.toString()
        if (y in 0..994) {
            yText = "$y"
        }
        /**
         *  y轴 大于等于 995 到 999944 时，y值除1000，保留1位小数
         *  1234      -- 1.2K
         *  12345     -- 12.3K
         */
        else if (y in 995..999944) {
            val bigDecimal = BigDecimal(y)
            // Division by 1000 is exact, so only setScale rounds: 1234 gives 1.234, then "1.2K";
            // 995 gives "1.0K".
            yText = bigDecimal.divide(BigDecimal(1000))
                .setScale(1, RoundingMode.HALF_UP).toPlainString() + "K"

        }
        /**
         *  y轴 大于等于 999945 时，y值除1000000，保留1位小数
         */
        else if (y >= 999945) {
            val bigDecimal = BigDecimal(y)
            // 999945 becomes 0.999945, which rounds to "1.0M".
            yText = bigDecimal.divide(BigDecimal(1000000))
                .setScale(1, RoundingMode.HALF_UP).toPlainString() + "M"
        }

        // Negative values match no branch and keep their plain toString text.
        return yText
    }
}
