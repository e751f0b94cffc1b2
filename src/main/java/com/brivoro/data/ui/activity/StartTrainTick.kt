/*
 * Advances a training timer on each tick, then starts any GIF or music scheduled for the current
 * moment. The tick value is elapsed time. It updates the activity's remaining count, time text and
 * progress bar. It then derives an offset from playGifTime and the remaining count, and matches
 * that offset exactly against each bean's playTime. A matched resource plays only if it is stored
 * locally, looked up through the activity's ResourcesDao. All state lives on the activity, and
 * playGifTime must be set before the first tick.
 */
package com.brivoro.data.ui.activity

import android.net.Uri
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.utils.StringUtils

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

internal class StartTrainTick(private val activity: StartTrainActivity) : (Long) -> Unit {
    override fun invoke(elapsed: Long) {
        // Remaining time is the total minus elapsed, for example count 60 and elapsed 10 give xs
        // 50.
        activity.xs = activity.count - elapsed
        activity.progressbarNum = elapsed
        activity.findViewById<TextView>(R.id.tv_time).text = activity.time(activity.xs)
        // The bar continues from progressbarTotal, so with a total of 100 and elapsed 5 it shows
        // 105.
        activity.findViewById<ProgressBar>(R.id.progressbar)?.progress = (activity.progressbarTotal + elapsed).toInt()
        // With playGifTime 60 and xs 50 the offset is 10, so beans with playTime 10 fire on this
        // tick.
        val time = activity.playGifTime!! - activity.xs
        // An offset of 0 returns before either list is checked, so nothing scheduled at playTime 0
        // plays.
        if (time == 0L) {
            return
        }
        activity.playGifList?.let {
            for (bean in it) {
                // Only exact equality matches, and the break means just the first matching GIF
                // bean is used.
                if (bean.playTime != null && bean.playTime == time) {
                    // The local copy is found by resource id together with the name taken from the
                    // URL; unique() expects at most one row.
                    val localPath = activity.resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(bean.gifId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(bean.gifUrl)))?.unique()
                    val file = activity.fileIsExists(localPath?.resLocalPath)
                    // Without a local file the current GIF stays, but the loop still stops.
                    if (file != null) {
                        activity.gifFromFile = GifDrawable(file)
                        activity.findViewById<GifImageView>(R.id.ic_gif).setImageDrawable(activity.gifFromFile)
                        activity.gifFromFile?.start()
                    }
                    break
                }
            }

        }
        activity.playMusicList?.let {
            for (bean in it) {
                if (bean.playTime != null && bean.playTime == time) {
                    val localPath = activity.resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(bean.musicId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(bean.musicUrl)))?.unique()
                    if (activity.fileIsExists(localPath?.resLocalPath) != null) {
                        // The activity's single idlePlay player is reused; listeners are attached
                        // after prepareAsync is called.
                        val idlePlay = activity.idlePlay
                        idlePlay?.setDataSource(activity, Uri.parse(localPath?.resLocalPath))
                        idlePlay?.prepareAsync()
                        // Started players are tracked in mMediaPlayerPause, and on completion each
                        // is reset and removed again.
                        idlePlay?.setOnPreparedListener { mediaPlayer ->
                            mediaPlayer.start()
                            activity.mMediaPlayerPause.add(mediaPlayer)
                        }
                        idlePlay?.setOnCompletionListener { player ->
                            player.reset()
                            activity.mMediaPlayerPause.remove(player)
                        }
                    }
                    // The log is written even when the file was missing and nothing played.
                    Log.d("StartTrainA", "${activity.xs}时播放${localPath?.resLocalPath}")
                    break
                }
            }
        }
    }
}
