/*
 * Handles a tap on the plan action button by passing checkLoginAndAction two lambdas. The first
 * either opens a training screen or adds the plan to the child through the API. The second closes
 * this screen and opens LoginActivity. The choice mirrors the action label: default plans and
 * plans with havePlan "1" go to training, and all others send addPlanToChildren. Success of that
 * request goes to PlanDetailsAddPlanConsumer and errors go to ResponseHandler. Both training
 * blocks are identical and read the plan, child, combo and group ids from the activity.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.utils.extension.checkLoginAndAction
import io.reactivex.functions.Consumer
import org.jetbrains.anko.internals.AnkoInternals

internal class PlanDetailsClickListener(private val activity: PlanDetailsActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        activity.checkLoginAndAction({
            // A null mPlanDetails or defaultPlan fails this equality, so it is handled as a
            // non-default plan.
            if (!TextUtils.equals("1", activity.mPlanDetails?.defaultPlan)) {
                // When havePlan is not "1", the else branch sends the plan id and child id as
                // strings to addPlanToChildren, with lifecycle binding, result unwrapping and
                // scheduling applied in that order.
                if (TextUtils.equals(activity.mPlanDetails?.havePlan, "1")) {
                    // 开启训练App
                    if (activity.mChildrenId == null || activity.mChildrenId == 0L) return@checkLoginAndAction
                    // The details video is paused before the training screen covers it.
                    activity.findViewById<VideoView>(R.id.vv_plan).pause()
                    var intent : Intent
                    // Same rule as the label: a null combo id counts as 0, which selects
                    // StartTrainActivity, and only a positive id selects HomeTrainActivity.
                    if (activity.mComboId?: 0L > 0){
                        intent = Intent(activity, HomeTrainActivity::class.java)
                    } else {
                        intent = Intent(activity, StartTrainActivity::class.java)
                    }
                    // The child id check above guarantees that mChildrenId is non-null and
                    // non-zero here.
                    intent.putExtra("intent_children_id", activity.mChildrenId!!)
                    intent.putExtra("intent_plan_id", activity.mPlanId?.toInt())
                    intent.putExtra("intent_combo_id", activity.mComboId)
                    intent.putExtra("intent_group_id", activity.mGroupId)
                    intent.putExtra("intent_plan_total_time", activity.planDuration?.toInt())
                    intent.putExtra("HOME_TRAIN_TITLE", activity.name)
                    // Builds the group label by concatenating eachGroupNum and its unit, so 10
                    // with unit "x" becomes "10x".
                    intent.putExtra("HOME_TRAIN_GROUP", "${activity.mPlanDetails?.eachGroupNum.toString() + activity.mPlanDetails?.eachGroupNumUnit}")
                    activity.startActivity(intent)


                } else {
                    // 加入计划包
                    ApiClient.getInstance().userService.addPlanToChildren(activity.mPlanId.toString(), activity.mChildrenId.toString())
                            .compose(activity.bindToLifecycle())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(PlanDetailsAddPlanConsumer(activity), Consumer { ResponseHandler.handle(activity, it) })
                }

            } else {
                // 开启训练App
                if (activity.mChildrenId == null || activity.mChildrenId == 0L) return@checkLoginAndAction
                // Default plans skip the havePlan check and go straight to training, with the same
                // child id guard and the same extras as the branch above.
                activity.findViewById<VideoView>(R.id.vv_plan).pause()
                var intent : Intent
                if (activity.mComboId?: 0L > 0){
                    intent = Intent(activity, HomeTrainActivity::class.java)
                } else {
                    intent = Intent(activity, StartTrainActivity::class.java)
                }
                intent.putExtra("intent_children_id", activity.mChildrenId!!)
                intent.putExtra("intent_plan_id", activity.mPlanId?.toInt())
                intent.putExtra("intent_combo_id", activity.mComboId)
                intent.putExtra("intent_group_id", activity.mGroupId)
                intent.putExtra("intent_plan_total_time", activity.planDuration?.toInt())
                intent.putExtra("HOME_TRAIN_TITLE", activity.name)
                intent.putExtra("HOME_TRAIN_GROUP", "${activity.mPlanDetails?.eachGroupNum.toString() + activity.mPlanDetails?.eachGroupNumUnit}")
                activity.startActivity(intent)
            }
        }, {
            // The details screen is finished before LoginActivity is started, with no extras.
            activity.finish()
            AnkoInternals.internalStartActivity(activity, LoginActivity::class.java, arrayOf())
        })
    }
}
