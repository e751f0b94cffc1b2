/*
 * Sets both action buttons of a PlanDetailsActivity, tv_action_plan and tv_action_home, to one
 * shared label chosen from the plan details and the activity's combo id. As a () -> Unit it can be
 * passed as a plain callback. Each invoke reads mComboId and currentNextTrainTime from the
 * activity at that moment, so the label reflects whatever they hold when it runs. A positive combo
 * id gets the fixed literal label. Otherwise a default plan, or one with havePlan "1", gets
 * plan_start_train formatted with the next train time, and anything else gets plan_add.
 */
package com.brivoro.data.ui.activity

import android.text.TextUtils
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.data.PlanDetails

internal class PlanDetailsActionTextUpdater(
    private val details: PlanDetails,
    private val activity: PlanDetailsActivity
) : () -> Unit {
    override fun invoke() {
        // TextUtils.equals returns false when defaultPlan is null, so a missing flag takes the
        // non-default branch.
        if (TextUtils.equals("1", details.defaultPlan)) {
            // Elvis binds tighter than >, so this reads (mComboId ?: 0L) > 0, and a null combo id
            // counts as 0 and falls through to the formatted label.
            if (activity.mComboId ?: 0L > 0) {
                activity.findViewById<TextView>(R.id.tv_action_plan).text = "开始训练"
                activity.findViewById<TextView>(R.id.tv_action_home).text = "开始训练"
            } else {
                activity.findViewById<TextView>(R.id.tv_action_plan).text =
                    String.format(
                        activity.resources.getString(R.string.plan_start_train),
                        activity.currentNextTrainTime
                    )
                activity.findViewById<TextView>(R.id.tv_action_home).text =
                    String.format(
                        activity.resources.getString(R.string.plan_start_train),
                        activity.currentNextTrainTime
                    )
            }
        } else {
            if (activity.mComboId ?: 0L > 0) {
                activity.findViewById<TextView>(R.id.tv_action_plan).text = "开始训练"
                activity.findViewById<TextView>(R.id.tv_action_home).text = "开始训练"
            } else if (TextUtils.equals(details.havePlan, "1")) {
                activity.findViewById<TextView>(R.id.tv_action_plan).text =
                    String.format(
                        activity.resources.getString(R.string.plan_start_train),
                        activity.currentNextTrainTime
                    )
                activity.findViewById<TextView>(R.id.tv_action_home).text =
                    String.format(
                        activity.resources.getString(R.string.plan_start_train),
                        activity.currentNextTrainTime
                    )
            } else {
                activity.findViewById<TextView>(R.id.tv_action_plan).text =
                    activity.resources.getString(R.string.plan_add)
                activity.findViewById<TextView>(R.id.tv_action_home).text =
                    activity.resources.getString(R.string.plan_add)
            }
        }
    }
}
