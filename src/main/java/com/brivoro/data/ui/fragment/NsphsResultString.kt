/*
 * Maps statistic level 1 to 4 to a grade label; any other level or a missing statistic gives an
 * empty string.
 */
package com.brivoro.data.ui.fragment

internal class NsphsResultString(private val owner: SetNsphsViewLambda) : () -> String {
    override fun invoke(): String {
        return when (owner.fragment.mTestExerciseStatistic?.level) {
            1 -> "优秀"
            2 -> "良好"
            3 -> "及格"
            4 -> "不及格"
            else -> ""
        }
    }
}
