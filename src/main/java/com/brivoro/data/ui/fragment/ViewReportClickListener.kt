/*
 * On click, opens ViewReportActivity with the fragment's user info under "intent_children" and the
 * statistic's yearSemester under "intent_year_semester", which is null when no statistic is
 * loaded.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.view.View
import com.brivoro.data.ui.activity.ViewReportActivity

internal class ViewReportClickListener(private val owner: SetNsphsViewLambda) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(owner.fragment.context, ViewReportActivity::class.java)
        intent.putExtra("intent_children", owner.fragment.mUserInfo)
        intent.putExtra("intent_year_semester", owner.fragment.mTestExerciseStatistic?.yearSemester)
        owner.fragment.startActivity(intent)
    }

}
