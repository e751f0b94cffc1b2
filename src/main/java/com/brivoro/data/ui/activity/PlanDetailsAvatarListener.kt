/*
 * Fills a fixed row of circle image views from details.avatarUrlList, aligned to the end of the
 * row and in reverse URL order. Both lists must be non-null, because !! throws otherwise.
 */
package com.brivoro.data.ui.activity

import android.view.View
import com.brivoro.data.R
import com.brivoro.data.data.PlanDetails
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.widget.SDAvatarListLayout
import com.brivoro.data.widget.SDCircleImageView

internal class PlanDetailsAvatarListener(
    private val details: PlanDetails,
    private val activity: PlanDetailsActivity
) : SDAvatarListLayout.ShowAvatarListener {

    override fun showImageView(listImageView: MutableList<SDCircleImageView>?) {
        val total = listImageView!!.size
        val urlTotal = details.avatarUrlList!!.size
        // Example: 6 views and 4 URLs give hide 2, so views 0 and 1 are hidden, view 2 gets URL 3
        // and view 5 gets URL 0.
        val hide = total - urlTotal

        for (i in 0 until total) {
            val index = i - hide
            if (i < hide) {
                listImageView[i]?.visibility = View.GONE
                continue
            }

            // The slot mapped to URL 5 shows the more icon instead. With 6 views and 8 URLs, hide
            // is -2, so view 0 gets the icon, views 1 to 5 show URLs 4 to 0, and URLs 6 and 7 are
            // never shown.
            if (urlTotal - index - 1 == 5) {
                listImageView[i]?.loadImage(activity, null, R.drawable.ic_headportrait_more, true)
            } else {
                listImageView[i]?.loadImage(
                    activity,
                    details.avatarUrlList!![urlTotal - index - 1],
                    true
                )
            }
            listImageView[i]?.visibility = View.VISIBLE
        }
    }
}
