/*
 * Fills a history row with the plan name, duration, creation time and exercise count, each through
 * a string resource format. It also sets fixed colours on the score and name texts. Durations are
 * in milliseconds and time() turns them into decimal minutes.
 */
package com.brivoro.data.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.ExerciseHisRecord
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * desc   : 运动历史记录条目
 */
class ExerciseHisRecordAdapter(data: MutableList<ExerciseHisRecord>) :
        BaseQuickAdapter<ExerciseHisRecord, BaseViewHolder>(R.layout.item_history_record, data) {
    override fun convert(helper: BaseViewHolder?, item: ExerciseHisRecord?) {
        helper?.setText(R.id.tv_hisrecord_name, String.format(mContext.resources.getString(R.string.record_exercise_name), item?.planName))
        // timeDuration must not be null, because the !! throws before any text is set.
        helper?.setText(R.id.tv_hisrecord_result, String.format(mContext.resources.getString(R.string.record_exercise_result), time(item?.timeDuration!!)))
        helper?.setText(R.id.tv_hisrecord_time, String.format(mContext.resources.getString(R.string.record_exercise_time), item?.createTime))
        helper?.setText(R.id.tv_hisrecord_score, String.format(mContext.resources.getString(R.string.record_exercise_count), item?.exerciseCount))
        helper?.setTextColor(R.id.tv_hisrecord_score, mContext.resources.getColor(R.color.blue_light))
        helper?.setTextColor(R.id.tv_hisrecord_name, mContext.resources.getColor(R.color.purple))
    }


    /**
     * Splits the milliseconds into whole minutes and a remainder. The remainder becomes a fraction
     * of a minute rounded HALF_UP to 2 places. For example, 95000 gives 1 plus 35000/60000 ≈ 0.58,
     * shown as "1.58", a decimal minute value rather than seconds.
     */
    private fun time(time: Long): String {
        val result = BigDecimal(time).divideAndRemainder(BigDecimal(60 * 1000))
        val minute = result[0]
        val second = result[1].divide(BigDecimal(60 * 1000), 2, RoundingMode.HALF_UP)
        return minute.add(second).toPlainString()
    }
}
