/*
 * Sets the activity's finishPlay flag once the attached MediaPlayer reaches the end of its media.
 */
package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources

class HomeTrainForEachCompletionListener(private val musicResources: Resources?, private val activity: HomeTrainActivity) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        activity.finishPlay = true
    }

}
