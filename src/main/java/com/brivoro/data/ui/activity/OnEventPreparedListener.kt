/*
 * Sets the activity's canPlay flag to true once the media player reports it is prepared; this
 * listener never resets it.
 */
package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources

class OnEventPreparedListener(private val musicResources: Resources, private val activity: StartTrainActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        activity.canPlay = true
    }
}
