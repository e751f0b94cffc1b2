/*
 * Sets the two action labels of PlanDetailsActivity, the plan one and the home one, from a
 * PlanDetails, as a no-argument function object that reads the activity's views, resources and
 * currentNextTrainTime when invoked.
 */
package com.brivoro.data.ui.activity

import android.text.TextUtils
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.data.PlanDetails

internal class PlanDetailsInitViewLambda(private val details: PlanDetails,private val activity:PlanDetailsActivity):()->Unit{
    override fun invoke() {
        // Only a defaultPlan of exactly "1" gets the start-training text with currentNextTrainTime
        // filled in; any other value, null included, gets the add-plan text, and both labels
        // always match.
        if (TextUtils.equals("1", details.defaultPlan)) {
            activity.findViewById<TextView>(R.id.tv_action_plan).text =
                String.format(activity.resources.getString(R.string.plan_start_train), activity.currentNextTrainTime)
            activity.findViewById<TextView>(R.id.tv_action_home).text =
                String.format(activity.resources.getString(R.string.plan_start_train), activity.currentNextTrainTime)
        } else {
            activity.findViewById<TextView>(R.id.tv_action_plan).text =
                activity.resources.getString(R.string.plan_add)
            activity.findViewById<TextView>(R.id.tv_action_home).text =
                activity.resources.getString(R.string.plan_add)
        }
    }

}
