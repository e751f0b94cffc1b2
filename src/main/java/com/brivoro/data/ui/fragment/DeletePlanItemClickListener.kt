/*
 * Handles the choice in a delete-confirmation AlertView for the plan at itemPosition. Cancel does
 * nothing. Button 0 shows a loading dialog and calls deleteExercisePlan with that plan's
 * childrenPlanId, passing the request through the lifecycle binding,
 * ResponseTransformer.handleResult and the provider's schedulers. On success, the row is removed
 * from the adapter inside the dismissal callback of the loading dialog.
 */
package com.brivoro.data.ui.fragment

import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading

internal class DeletePlanItemClickListener(private val fragment: HomeworkFragment, private val itemPosition: Int) : OnItemClickListener {

    override fun onItemClick(view: AlertView, i: Int) {
        when (i) {
            AlertView.CANCELPOSITION -> Unit
            0 -> {
                fragment.activity!!.alertLoading(3, true, true, true)
                // itemPosition is fixed when the listener is built, so it must still index
                // mPlanList when button 0 is pressed, and it is reused for the adapter removal.
                ApiClient.getInstance().userService.deleteExercisePlan(fragment.mPlanList[itemPosition].childrenPlanId)
                        .compose(fragment.bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe({
                            fragment.activity!!.dissmissLoading {
                                fragment.mPlanAdapter?.remove(itemPosition)
                            }
                        }, { e ->
                            ResponseHandler.handle(fragment.activity!!) {
                                fragment.activity!!.dissmissLoading()
                                e
                            }
                        })
            }
        }

    }
}
