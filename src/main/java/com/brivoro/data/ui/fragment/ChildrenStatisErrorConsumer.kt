package com.brivoro.data.ui.fragment

import com.brivoro.data.R
import com.brivoro.data.api.setting.ResponseHandler
import io.reactivex.functions.Consumer
import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout

internal class ChildrenStatisErrorConsumer(private val fragment: HomeChildrenFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ResponseHandler.handle(fragment.activity, t) {
            // Stops the refresh animation 1500 ms later; the fragment view is looked up again then
            // and nothing is done if it no longer exists.
            fragment.view!!.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout).postDelayed({
                fragment.view?.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)?.onRefreshComplete()
            }, 1500)
        }
    }
}
