/*
 * Binds each ComboItem into an item_teacher_recommend row. The row shows the first word of the
 * plan name, the time for one group in seconds with the total minutes for all groups, and the
 * group count.
 */
package com.brivoro.data.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.ComboItem

import java.text.DecimalFormat

class ItemTeacherAdapter(data: MutableList<ComboItem>) :
        BaseQuickAdapter<ComboItem, BaseViewHolder>(R.layout.item_teacher_recommend, data) {

    /**
     * Total minutes are playGifTime times planGroupNum divided by 60000, formatted to one decimal.
     * For example, 30000 ms and 4 groups give 单组30秒丨2.0分钟.
     */
    override fun convert(helper: BaseViewHolder?, item: ComboItem?) {
        //动作部位
        item?.let {
            it.planName?.let {
                // A name with no space is shown whole. Otherwise it is trimmed and cut at the
                // first space, so "Squat Basic" shows "Squat".
                if (it.indexOf(" ") == -1) {
                    helper?.setText(R.id.tv_auto, it)
                } else
                    helper?.setText(R.id.tv_auto, it.trim().substringBefore(" "))
            }

        }
        //时间
        helper?.setText(R.id.tv_time, "单组" + item?.playGifTime?.div(1000) + "秒丨" + DecimalFormat("0.0").format((item?.playGifTime
                ?: 0) * (item?.planGroupNum ?: 0) / 60000f) + "分钟")

        //组数
        helper?.setText(R.id.tv_num, item?.planGroupNum.toString() + "组")

    }


}
