/*
 * On each tap, requests the share info for share type "02", so repeated taps send repeated
 * requests. The request is bound to the activity's lifecycle, unwrapped by ResponseTransformer and
 * scheduled by SchedulerProvider. On success, the share title, content and URL are copied onto the
 * activity before showBroadView is called. Any error is passed to ResponseHandler with the
 * activity.
 */
package com.brivoro.data.ui.activity

import android.view.View
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.data.ShareInfo
import io.reactivex.functions.Consumer

internal class PlanDetailsShareClickListener(private val activity: PlanDetailsActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        ApiClient.getInstance().commonsService.getShareByShareType("02")
                .compose(activity.bindToLifecycle())
                .compose(ResponseTransformer.handleResult<ShareInfo>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Consumer<ShareInfo> {
                    override fun accept(shareInfo: ShareInfo) {
                        // All three fields are set before showBroadView runs, so it sees this
                        // response's values rather than earlier ones.
                        activity.shareTitle = shareInfo.shareTitle
                        activity.shareContent = shareInfo.shareContent
                        activity.shareUrl = shareInfo.shareUrl
                        activity.showBroadView()
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        ResponseHandler.handle(activity, throwable)
                    }
                })
    }
}
