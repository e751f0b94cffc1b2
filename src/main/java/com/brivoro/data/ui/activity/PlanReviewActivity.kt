/*
 * Screen for writing a review of one plan for one child and sending it to the server. onCreate
 * reads the child and plan ids from the intent, then wires a live character counter to the input
 * and a submit button. Submit checks the text, builds an UpdatePlanReviewBody, shows a loading
 * dialog and calls updatePlanReview. On success the dialog closes, a toast shows and the screen
 * finishes; on error the dialog closes and ResponseHandler deals with the failure.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.UpdatePlanReviewBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading

@LayoutResAnnation(R.layout.activity_plan_review)
class PlanReviewActivity :BrivoroActivity(){

    /**
     * Both ids come from intent extras and stay 0 when the extra is missing; they are sent as they
     * are, with no check.
     */
    var childrenId: Long = 0
    var planId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childrenId = intent.getLongExtra("intent_children_id",0)
        planId = intent.getLongExtra("intent_plan_id",0)

        // Sets the counter to 0 before any typing, so the label is filled even if the watcher
        // never fires.
        var childString = resources.getString(R.string.plan_review_count)
        childString = String.format(childString, "<font color='#FDC54A'> 0 </font>")
        findViewById<TextView>(R.id.tv_review_count).text = Html.fromHtml(childString)

        findViewById<EditText>(R.id.et_review).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // The count is the raw length of the field, spaces included, shown in the
                // highlight colour; typing "ab c" shows 4. An empty field shows 0 again.
                findViewById<TextView>(R.id.tv_review_count).text =
                    if (TextUtils.isEmpty(s)) {
                        var childString = resources.getString(R.string.plan_review_count)
                        childString = String.format(childString, "<font color='#FDC54A'> 0 </font>")
                        Html.fromHtml(childString)
                    } else {
                        var childString = resources.getString(R.string.plan_review_count)
                        childString = String.format(
                            childString,
                            "<font color='#FDC54A'> " + s!!.length + " </font>"
                        )
                        Html.fromHtml(childString)
                    }
            }

        })

        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // An empty field or text of only spaces is refused; the rest is sent after trim.
            if (findViewById<EditText>(R.id.et_review).text.isBlank()) {
                Toast.makeText(
                    this@PlanReviewActivity,
                    "评论内容不能为空!", Toast.LENGTH_SHORT
                )
                    .apply { show() }
                    .show()
                findViewById<EditText>(R.id.et_review).requestFocus()
                return@setOnClickListener
            }

            // The text sent is trimmed, so the stored review can be shorter than the count that
            // was shown.
            val updatePlanReviewBody = UpdatePlanReviewBody()
            updatePlanReviewBody.childrenId = childrenId
            updatePlanReviewBody.planId = planId
            updatePlanReviewBody.commentDetail = findViewById<EditText>(R.id.et_review).text.toString().trim()
            // Requires a current user with a userId; if either is null, the !! throws here, before
            // the loading dialog or the request starts.
            updatePlanReviewBody.userId = UserManager.getUser()?.userId!!

            alertLoading(this@PlanReviewActivity,3,true,true,false)
            // bindToLifecycle ties the request to this activity's lifecycle. The result goes
            // through handleResult and applySchedulers before subscribe.
            ApiClient.instance.userService.updatePlanReview(updatePlanReviewBody)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    // The success toast and finish are passed to dissmissLoading, so they run from
                    // there rather than straight away.
                    dissmissLoading(this@PlanReviewActivity) {
                        Toast.makeText(
                            this@PlanReviewActivity,
                            "评论成功，等待审核...", Toast.LENGTH_SHORT
                        )
                            .apply { show() }
                            .show()
                        finish()
                    }
                },{
                    // The error path only closes the dialog and hands the throwable on; the screen
                    // stays open and the text is kept for another try.
                    dissmissLoading(this@PlanReviewActivity)
                    ResponseHandler.handle(this@PlanReviewActivity,it)
                })
        }

    }

}
