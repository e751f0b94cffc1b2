/*
 * Plays the plan video and hides the ic_video and ic_play overlays. The activity's first flag
 * makes the first play call start() and every later one call restart(). For remote video,
 * NetworkState.showNetWorkStatusPlayAlert may take over. If it returns true, onClick returns at
 * once, and playback happens only if the alert reports position 0. If it returns false, or the
 * video is local, playback runs immediately.
 */
package com.brivoro.data.ui.activity

import android.view.View
import android.widget.ImageView
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.brivoro.data.R
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.utils.NetworkState

internal class PlanDetailsVideoClickListener(private val activity : PlanDetailsActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // The && short-circuits, so the network alert is never shown when isPlayLocal is true.
        if (!activity.isPlayLocal && NetworkState.showNetWorkStatusPlayAlert(activity, false, object : OnItemClickListener {
                    override fun onItemClick(alertView: AlertView?, position: Int) {
                        // Any position other than 0 leaves the video and overlays unchanged.
                        if (position == 0) {
                            if (activity.first) {
                                // Clearing first before starting means the next play, from either
                                // path, uses restart().
                                activity.first = false
                                activity.findViewById<VideoView>(R.id.vv_plan).start()
                            } else {
                                activity.findViewById<VideoView>(R.id.vv_plan).restart()
                            }
                            activity.findViewById<ImageView>(R.id.ic_video).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.ic_play).visibility = View.GONE
                        }
                    }

                })) return
        if (activity.first) {
            activity.first = false
            activity.findViewById<VideoView>(R.id.vv_plan).start()
        } else {
            activity.findViewById<VideoView>(R.id.vv_plan).restart()
        }
        activity.findViewById<ImageView>(R.id.ic_video).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.ic_play).visibility = View.GONE
    }
}
