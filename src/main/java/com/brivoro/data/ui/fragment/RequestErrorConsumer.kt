/*
 * Handles a failed request for HomeChildrenFragment. It first marks the data empty and refreshes
 * the result panel. It then passes the error to ResponseHandler along with a block that decides on
 * the error layout and a block that restores the content and ends the refresh animation after 1500
 * ms.
 */
package com.brivoro.data.ui.fragment

import com.brivoro.data.R
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.NullResultException
import com.brivoro.data.api.setting.ResponseHandler
import io.reactivex.functions.Consumer
import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout

internal class RequestErrorConsumer(private val fragment: HomeChildrenFragment) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        fragment.notifyDataIsEmpty()
        fragment.setNsphsView()
        ResponseHandler.handle(
            fragment.activity,
            {
                // No-result and null-result errors skip loadFail, so an empty answer does not
                // switch to the error layout; the lambda returns the same throwable either way.
                if (t !is NoResultException && t !is NullResultException) {
                    // 使用错误布局
                    fragment.loadFail()
                }
                t
            }) {
            fragment.showContent()
            fragment.view!!.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)
                ?.postDelayed({
                    fragment.view?.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)?.onRefreshComplete()
                }, 1500)
        }
    }
}
