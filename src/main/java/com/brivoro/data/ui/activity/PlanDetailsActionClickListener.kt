/*
 * Handles a click on the plan details action button, reading all its state from the given
 * PlanDetailsActivity. When checkLoginAndAction runs the first lambda, a plan that is the default
 * plan or already owned opens a training screen. The screen is HomeTrainActivity for a combined
 * plan and StartTrainActivity otherwise, and it gets extras built from the activity's fields. Any
 * other plan is added to the child through an API request, whose success is handled by
 * PlanDetailsAddPlanConsumer. The second lambda closes this screen and opens LoginActivity.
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

import org.jetbrains.anko.startActivity

class PlanDetailsActionClickListener(private val activity: PlanDetailsActivity) : View.OnClickListener {

    public override fun onClick(view: View) {
        checkLoginAndAction(activity,
                {
                    // defaultPlan is checked before havePlan, and both branches build the same
                    // intent, so a plan matching either one opens training.
                    if (TextUtils.equals("1", activity.mPlanDetails?.defaultPlan)) {
                        // A null or zero child id ends the click silently, with no screen opened;
                        // this check runs before the `!!` used when the intent is filled.
                        if (activity.mChildrenId == null || activity.mChildrenId!! == 0L) return@checkLoginAndAction

                        // The preview video is paused before the training screen covers it.
                        activity.findViewById<VideoView>(R.id.vv_plan).pause()

                        // A null combo id counts as 0, so it opens StartTrainActivity; for
                        // example, mComboId 3 opens HomeTrainActivity.
                        val intent = if ((activity.mComboId ?: 0) > 0) {
                            //组合计划
                            Intent(activity, HomeTrainActivity::class.java)
                        } else {
                            //非组合计划
                            Intent(activity, StartTrainActivity::class.java)
                        }
                        intent.putExtra("intent_children_id", activity.mChildrenId!!)
                        // A null mPlanId or planDuration puts a null extra rather than leaving the
                        // key out.
                        intent.putExtra("intent_plan_id", activity.mPlanId?.toInt())
                        intent.putExtra("intent_combo_id", activity.mComboId)
                        intent.putExtra("intent_group_id", activity.mGroupId)
                        intent.putExtra("intent_plan_total_time", activity.planDuration?.toInt())
                        intent.putExtra("HOME_TRAIN_TITLE", activity.name)
                        // Kotlin's nullable String.plus turns a null side into "null", so a count
                        // of 10 with unit "x" gives "10x" and a missing count gives a value
                        // starting with "null".
                        intent.putExtra("HOME_TRAIN_GROUP", activity.mPlanDetails?.eachGroupNum?.toString().plus(activity.mPlanDetails?.eachGroupNumUnit))
                        activity.startActivity(intent)
                        return@checkLoginAndAction
                    } else if (TextUtils.equals("1", activity.mPlanDetails?.havePlan)) {
                        if (activity.mChildrenId == null || activity.mChildrenId!! == 0L) return@checkLoginAndAction

                        activity.findViewById<VideoView>(R.id.vv_plan).pause()

                        val intent = if ((activity.mComboId ?: 0) > 0) {
                            //组合计划
                            Intent(activity, HomeTrainActivity::class.java)
                        } else {
                            //非组合计划
                            Intent(activity, StartTrainActivity::class.java)
                        }
                        intent.putExtra("intent_children_id", activity.mChildrenId!!)
                        intent.putExtra("intent_plan_id", activity.mPlanId?.toInt())
                        intent.putExtra("intent_combo_id", activity.mComboId)
                        intent.putExtra("intent_group_id", activity.mGroupId)
                        intent.putExtra("intent_plan_total_time", activity.planDuration?.toInt())
                        intent.putExtra("HOME_TRAIN_TITLE", activity.name)
                        intent.putExtra("HOME_TRAIN_GROUP", activity.mPlanDetails?.eachGroupNum?.toString().plus(activity.mPlanDetails?.eachGroupNumUnit))
                        activity.startActivity(intent)
                        return@checkLoginAndAction
                    } else {
                        // Adds the plan to the child. The request is bound to the activity
                        // lifecycle, success goes to PlanDetailsAddPlanConsumer, and errors
                        // go to ResponseHandler.
                        ApiClient.getInstance()
                                .userService
                                .addPlanToChildren(activity.mPlanId.toString(), activity.mChildrenId.toString())
                                .compose(activity.bindToLifecycle())
                                .compose(ResponseTransformer.handleResult<Any>())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(PlanDetailsAddPlanConsumer(activity), Consumer { ResponseHandler.handle(activity, it) })
                    }
                }, {
            // This is the not-logged-in path: the details screen is finished before LoginActivity
            // starts, so going back does not return here.
            activity.finish()
            activity.startActivity<LoginActivity>()
        })
    }
}
