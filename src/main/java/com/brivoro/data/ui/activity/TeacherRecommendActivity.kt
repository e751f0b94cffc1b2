/*
 * Lists the combos on offer for one child, lets the user pick at most one, and submits the choice.
 * onCreate reads the child id, sets up the list and its click handling, wires the submit button
 * and then loads the combos. mVenuesSeatList is shared by reference with the adapter and the
 * nested listeners, and each Combo's select field is 0 or 1. comboId holds the current choice,
 * with 0 meaning none.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Combo
import com.brivoro.data.widget.DividerItemDecoration

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_teacher_recommend.*

//老师推荐
@LayoutResAnnation(R.layout.activity_teacher_recommend)
class TeacherRecommendActivity : BrivoroActivity() {
    // Read from the intent in onCreate, defaulting to 0 when the extra is absent.
    var childrenId = 0L

    // This same list instance is handed to the adapter, so reloads must change it in place rather
    // than replace it.
    var mVenuesSeatList: MutableList<Combo> = ArrayList()

    // Sent by TeacherSubmitClickListener; 0 means no combo is selected.
    var comboId = 0

    override fun attachRetrun(): Boolean {
        return false
    }

    // Property initializers run in declaration order, so the list already exists when the adapter
    // receives it.
    private val teacherRecommendAdapter: TeacherRecommendAdapter = TeacherRecommendAdapter(this@TeacherRecommendActivity, R.layout.item_recycler_view, mVenuesSeatList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childrenId = intent.getLongExtra("intent_children_id", 0L)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = teacherRecommendAdapter
        recycler_view.addItemDecoration(DividerItemDecoration(this, 15f, 0f, 0f, 0f, R.color.bg_color))
        // Outer row clicks follow the same toggle as the nested clicks; for example, tapping row 2
        // while row 0 is selected clears row 0 and selects row 2.
        teacherRecommendAdapter.setOnItemClickListener { _, _, position ->
            if (mVenuesSeatList[position].select == 0) {
                //将所有选项改为不选
                for (seatName in mVenuesSeatList) {
                    seatName.select = 0
                }
                //将选中的订单改为选中
                mVenuesSeatList[position].select = 1
                // A null comboId becomes 0.
                comboId = mVenuesSeatList[position].comboId ?: 0
                //刷新adapter
                teacherRecommendAdapter.notifyDataSetChanged()
                tv_submit.setBackgroundResource(R.drawable.drawable_btn_green_corners25)
            } else if (mVenuesSeatList[position].select == 1) {
                mVenuesSeatList[position].select = 0
                comboId = 0
                //刷新adapter
                teacherRecommendAdapter.notifyDataSetChanged()
                tv_submit.setBackgroundResource(R.drawable.drawable_btn_gray_corners25)
            }
        }
        // Submit goes through TeacherSubmitClickListener, which reads childrenId and comboId from
        // this activity.
        tv_submit.setOnClickListener(TeacherSubmitClickListener(this))

        getExerciseComboList()
    }

    fun getExerciseComboList() {

        // The request is tied to the activity lifecycle, the response is unwrapped by
        // handleResult, and errors go to ResponseHandler.
        ApiClient.getInstance().userService.getExerciseComboListForApp(childrenId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer {
                    // Clearing and refilling keeps the adapter's list reference valid.
                    mVenuesSeatList.clear()
                    mVenuesSeatList.addAll(it)
                    teacherRecommendAdapter.notifyDataSetChanged()
                }, Consumer {
                    ResponseHandler.handle(this, it)
                })
    }
}
