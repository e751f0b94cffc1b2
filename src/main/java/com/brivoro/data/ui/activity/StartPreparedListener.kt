package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources
import kotlin.jvm.internal.Ref

internal class StartPreparedListener(
    private val resourcesInlined: Ref.ObjectRef<Resources?>,
    private val outer: StartLambda,
    private val playTimeInlined: Long
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // Playback starts only after the async prepare finishes. The player is then tracked so it
        // can be paused later.
        mp.start()
        outer.activity.mMediaPlayerPause.add(mp)
    }
}
