/*
 * Starts playback once the asynchronously prepared player is ready, then adds it to
 * mMediaPlayerPause, which StartCompletionListener later clears.
 */
package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources

internal class StartPreparedListener(
    private val resources: Resources?,
    private val tick: HomeTrainTick,
    private val playTime: Long
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        tick.activity.mMediaPlayerPause.add(mp)
    }
}
