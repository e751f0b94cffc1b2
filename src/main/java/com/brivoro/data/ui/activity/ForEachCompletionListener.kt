/*
 * Sets the activity's finishPlay flag to true when the media player reports completion; here the
 * flag is only ever set, never cleared.
 */
package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources

class ForEachCompletionListener(private val musicResources: Resources, private val activity: StartTrainActivity) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        activity.finishPlay = true
    }
}
