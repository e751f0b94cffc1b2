/*
 * Binds each exercise history record to a list row. The result text shows the duration as minutes
 * computed by time(), and the creation time fills its own text. The exercise-count text gets an
 * 18sp size span over most of its characters.
 */
package com.brivoro.data.ui.adapter

import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.ExerciseHisRecord
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.utils.extension.sp2px

import java.math.BigDecimal
import java.math.RoundingMode

class ExerciseResultAdapter(data: MutableList<ExerciseHisRecord>) :
    BaseQuickAdapter<ExerciseHisRecord, BaseViewHolder>(R.layout.item_history_test_resul, data) {

    override fun convert(helper: BaseViewHolder?, item: ExerciseHisRecord?) {
        helper?.setText(
            R.id.tv_result, String.format(mContext.resources.getString(R.string.record_exercise_result),
                time(item?.timeDuration!!)
            )
        )

        helper?.setText(
            R.id.tv_time,
            String.format(mContext.resources.getString(R.string.record_exercise_time), item?.createTime)
        )

        // The 18sp size is converted to pixels for the current display before the span is built.
        val sizeSpan = AbsoluteSizeSpan(sp2px(mContext, 18f))

        val track =
            String.format(mContext.resources.getString(R.string.exercise_count), item?.exerciseCount)
        // The span runs from index 3 to one before the end, so the formatted count string must be
        // at least 4 characters long.
        helper?.getView<TextView>(R.id.innerText2)?.setValueBySpan(
            track,
            3,
            track.length - 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE,
            sizeSpan
        )
    }

    /**
     * 格式化时间
     */
    private fun time(time: Long): String {
        // Splits the milliseconds into whole minutes and leftover ms, then turns the leftover into
        // a two-decimal fraction rounded half-up. For example, 90500 ms gives 1 plus 30500/60000 =
        // 0.51, returned as "1.51", and 60000 ms returns "1.00".
        val result = BigDecimal(time).divideAndRemainder(BigDecimal(60000))
        val intResult = result[0]
        val floatResult = result[1].divide(BigDecimal(60000), 2, RoundingMode.HALF_UP)

        return intResult.add(floatResult).toPlainString()
    }


}
