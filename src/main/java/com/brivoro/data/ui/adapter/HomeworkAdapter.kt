/*
 * Binds homework records to rows: completion time as given, count with a 次 suffix, and exercise
 * time converted from ms to minutes with one decimal. For example, 90000 ms shows 时长1.5分钟.
 */
package com.brivoro.data.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.HomeworkRecord

import java.text.DecimalFormat

class HomeworkAdapter(data: MutableList<HomeworkRecord>) :
    BaseQuickAdapter<HomeworkRecord, BaseViewHolder>(R.layout.item_homework, data) {

    override fun convert(helper: BaseViewHolder?, item: HomeworkRecord?) {
        helper?.setText(R.id.tv_complete, item?.completeTime)
        helper?.setText(R.id.tv_count, "${item?.completeCount}次")

        helper?.setText(R.id.tv_exercise_time, "时长${DecimalFormat("0.0")
            .format(item?.exerciseTime?.div(60000f))}分钟")
    }

}
