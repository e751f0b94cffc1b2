/*
 * Sends the chosen combo for the current child to the server when submit is clicked. comboId may
 * still be 0 if nothing is selected. Success and failure go to separate consumers, which reach the
 * activity through this listener.
 */
package com.brivoro.data.ui.activity

import android.view.View

import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseTransformer

internal class TeacherSubmitClickListener(val activity: TeacherRecommendActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        ApiClient.getInstance()
                .userService
                .chooseCombo(activity.childrenId, activity.comboId)
                .compose(activity.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(TeacherSubmitSuccessConsumer(this), TeacherSubmitErrorConsumer(this))
    }
}
