/*
 * When a track finishes, resets the player to idle and removes it from the activity's
 * mMediaPlayerPause collection.
 */
package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources

internal class StartCompletionListener(
    private val resources: Resources?,
    private val tick: HomeTrainTick,
    private val playTime: Long
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.reset()
        tick.activity.mMediaPlayerPause.remove(mp)
    }
}
