/*
 * Fills one history row per TestHisRecord. Test name, result, time and score each pass through a
 * string resource that takes one format argument. Score and name colours are set on every bind.
 */
package com.brivoro.data.ui.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.TestHisRecord

class TestHisRecordAdapter(datas: MutableList<TestHisRecord>) : BaseQuickAdapter<TestHisRecord, BaseViewHolder>(R.layout.item_history_record, datas) {

    @SuppressLint("StringFormatInvalid")
    override fun convert(helper: BaseViewHolder?, item: TestHisRecord?) {
        helper?.setText(R.id.tv_hisrecord_name, String.format(mContext.resources.getString(R.string.record_test_name), item?.testName)) //项目名称
        // Only resultValue goes into the format; valueUnit is appended after a space outside it.
        helper?.setText(R.id.tv_hisrecord_result, "${String.format(mContext.resources.getString(R.string.record_test_result), item?.resultValue)} ${item?.valueUnit}") //测试结果单位

        helper?.setText(R.id.tv_hisrecord_time, String.format(mContext.resources.getString(R.string.record_test_time), item?.createTime)) //上次测试时间
        helper?.setText(R.id.tv_hisrecord_score, String.format(mContext.resources.getString(R.string.record_test_score), item?.score)) //测试分数
        // Colours are reapplied on each bind, so every recycled row shows a yellow score and a
        // purple name.
        helper?.setTextColor(R.id.tv_hisrecord_score, mContext.resources.getColor(R.color.yellow))
        helper?.setTextColor(R.id.tv_hisrecord_name, mContext.resources.getColor(R.color.purple))

    }
}
