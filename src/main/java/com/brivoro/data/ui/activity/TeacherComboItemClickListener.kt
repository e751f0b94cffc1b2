/*
 * Handles clicks inside a combo's nested list by toggling that whole combo's selection in the
 * activity's list. Choosing an unselected combo clears every other one, stores its comboId and
 * turns the submit button green. Clicking the selected combo again clears it, sets comboId to 0
 * and turns the button gray.
 */
package com.brivoro.data.ui.activity

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.brivoro.data.R
import com.brivoro.data.data.Combo

import kotlinx.android.synthetic.main.activity_teacher_recommend.*

internal class TeacherComboItemClickListener(private val teacherAdapter: TeacherRecommendAdapter,private val item: Combo) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The combo is found with indexOf(item), so the clicked position within the nested list is
        // ignored.
        if (teacherAdapter.activity.mVenuesSeatList[teacherAdapter.activity.mVenuesSeatList.indexOf(item)].select == 0) {
            //将所有选项改为不选
            for (seatName in teacherAdapter.activity.mVenuesSeatList) {
                seatName.select = 0
            }
            //将选中的订单改为选中
            teacherAdapter.activity.mVenuesSeatList[teacherAdapter.activity.mVenuesSeatList.indexOf(item)].select = 1
            // A null comboId is stored as 0, the same value that means nothing is chosen.
            teacherAdapter.activity.comboId = teacherAdapter.activity.mVenuesSeatList[teacherAdapter.activity.mVenuesSeatList.indexOf(item)].comboId ?: 0
            //刷新adapter
            teacherAdapter.notifyDataSetChanged()
            // Green marks that a combo is chosen, so submit will send a nonzero id.
            teacherAdapter.activity.tv_submit.setBackgroundResource(R.drawable.drawable_btn_green_corners25)
        } else if (teacherAdapter.activity.mVenuesSeatList[teacherAdapter.activity.mVenuesSeatList.indexOf(item)].select == 1) {
            teacherAdapter.activity.mVenuesSeatList[teacherAdapter.activity.mVenuesSeatList.indexOf(item)].select = 0
            teacherAdapter.activity.comboId = 0
            //刷新adapter
            teacherAdapter.notifyDataSetChanged()
            teacherAdapter.activity.tv_submit.setBackgroundResource(R.drawable.drawable_btn_gray_corners25)
        }
    }
}
