/*
 * Sets the activity's canPlay flag when the attached MediaPlayer has finished preparing its media.
 */
package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources

class HomeTrainOnEventPreparedListener(private val musicResources: Resources?, private val activity: HomeTrainActivity) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        activity.canPlay = true
    }

}
