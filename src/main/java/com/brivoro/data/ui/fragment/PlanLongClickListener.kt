/*
 * Handles a long press on a plan row of HomeworkFragment. When the plan's isDefaultPlan flag
 * passes the check against "0", it shows an action-sheet dialog asking whether to delete the plan,
 * and hands the pressed index to DeletePlanItemClickListener.
 */
package com.brivoro.data.ui.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.library.alertview.AlertView

internal class PlanLongClickListener(val homeworkFragment: HomeworkFragment) : BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int): Boolean {
        if ("0".contains(homeworkFragment.mPlanList[i].isDefaultPlan!!))
            AlertView.Builder(homeworkFragment.activity!!)
                    .setStyle(AlertView.Style.ActionSheet)
                    .setTitle(homeworkFragment.resources.getString(R.string.alert_title))
                    .setCancelText("否")
                    .setMessage("是否删除此锻炼计划？")
                    .setDestructive("是")
                    .setOnItemClickListener(DeletePlanItemClickListener(homeworkFragment, i))
                    .build().setCancelableOutside(true).show()
        // Returns true in both cases so the long press is consumed.
        return true
    }
}
