package com.brivoro.data.ui.activity

import android.media.MediaPlayer
import com.brivoro.data.entitiy.Resources
import kotlin.jvm.internal.Ref

internal class StartCompletionListener(
    private val resourcesInlined: Ref.ObjectRef<Resources?>,
    private val outer: StartLambda,
    private val playTimeInlined: Long
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        // Reset returns the player to idle so a new data source can be set. The player is also
        // dropped from the pause list.
        mp.reset()
        outer.activity.mMediaPlayerPause.remove(mp)
    }
}
