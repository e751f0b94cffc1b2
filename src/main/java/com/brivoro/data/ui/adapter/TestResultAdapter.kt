/*
 * Binds one test result row: value and unit share a single format argument, the time uses its own
 * resource, and part of the score text is enlarged with a size span.
 */
package com.brivoro.data.ui.adapter

import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.TestResultList
import com.brivoro.data.utils.extension.sp2px
import com.brivoro.data.utils.extension.setValueBySpan

class TestResultAdapter(datas: MutableList<TestResultList>) : BaseQuickAdapter<TestResultList, BaseViewHolder>(R.layout.item_history_test_resul, datas) {
    override fun convert(helper: BaseViewHolder?, item: TestResultList?) {
        helper?.setText(R.id.tv_result, String.format(mContext.resources.getString(R.string.record_test_result), "${item?.resultValue} ${item?.valueUnit}")) //测试结果单位
        helper?.setText(R.id.tv_test_time, String.format(mContext.resources.getString(R.string.record_test_time), item?.createTime)) //上次测试时间
        // AbsoluteSizeSpan reads its size as pixels when the dip flag is false, so 18 sp is
        // converted with sp2px first.
        val textSize = mContext.sp2px(18f)
        val span = AbsoluteSizeSpan(textSize, false)
        val s = String.format(mContext.resources.getString(R.string.record_test_score), item?.score)
        // The span runs from index 3 up to, not including, the last character; for a 7-character
        // string that is indices 3 to 5.
        helper?.getView<TextView>(R.id.tv_test_score)?. setValueBySpan(s,3, s.length-1 ,Spannable.SPAN_EXCLUSIVE_INCLUSIVE,span)

    }
}
