/*
 * Runs once per timer tick with the elapsed value. It updates the activity's remaining time, time
 * label and progress bar, then turns the remaining time into an offset from playGifTime and fires
 * any gif or music scheduled at exactly that offset. A matching entry is looked up through the
 * Resources DAO to find its local file. A gif is shown at once, while music is loaded into the
 * activity's idle player, started by StartPreparedListener and reset by StartCompletionListener.
 */
package com.brivoro.data.ui.activity

import android.net.Uri
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.utils.StringUtils
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

internal class HomeTrainTick(val activity: HomeTrainActivity) : (Long) -> Unit {
    override fun invoke(elapsed: Long) {
        // Remaining time is count minus elapsed; for example, count 60 and elapsed 10 give xs 50.
        activity.xs = activity.count - elapsed
        activity.progressbarNum = elapsed
        activity.findViewById<TextView>(R.id.tv_time).text = activity.time(activity.xs)
        // The bar position is progressbarTotal plus this tick's elapsed value.
        activity.findViewById<ProgressBar>(R.id.progressbar)?.progress = (activity.progressbarTotal + elapsed).toInt()  // 设置进度条的当前位置
        // This is the offset into the schedule: playGifTime 60 and xs 50 give 10. playGifTime must
        // be set before the first tick, or the !! throws.
        val playTime = activity.playGifTime!! - activity.xs
        // An offset of zero matches no entry, so both lists are skipped.
        if (playTime == 0L) return
        if (activity.playGifList != null) {
            for (data in activity.playGifList!!) {
                if (data.playTime == null) continue
                else if (data.playTime == playTime) {
                    val gifForDB: Resources? = activity.resourcesDao?.queryBuilder()?.where(
                        ResourcesDao.Properties.ResId.eq(data.gifId),
                        ResourcesDao.Properties.ResName.eq(StringUtils.getResName(data.gifUrl))
                    )?.unique()
                    val file = activity.fileIsExists(gifForDB?.resLocalPath)
                    file?.let {
                        activity.gifFromFile = GifDrawable(it)
                        activity.findViewById<GifImageView>(R.id.ic_gif).setImageDrawable(activity.gifFromFile)
                        activity.gifFromFile?.start()

                    }
                    // Only the first gif entry matching this offset is handled per tick, even when
                    // its file is missing.
                    break
                }
            }
        }
        if (activity.playMusicList != null) {
            for (data in activity.playMusicList!!) {
                if (data.playTime == null) continue
                else if (data.playTime == playTime) {
                    val musicForDB: Resources? = activity.resourcesDao?.queryBuilder()?.where(
                        ResourcesDao.Properties.ResId.eq(data.musicId),
                        ResourcesDao.Properties.ResName.eq(StringUtils.getResName(data.musicUrl))
                    )?.unique()
                    val file = activity.fileIsExists(musicForDB?.resLocalPath)
                    if (file != null) {
                        // Playback begins only after asynchronous preparation finishes, inside
                        // StartPreparedListener.
                        val player = activity.idlePlay
                        player?.setDataSource(
                            activity,
                            Uri.parse(musicForDB?.resLocalPath)
                        ) // 设置数据源
                        player?.prepareAsync()// prepare自动播放
                        player?.setOnPreparedListener(StartPreparedListener(musicForDB, this, playTime))
                        player?.setOnCompletionListener(StartCompletionListener(musicForDB, this, playTime))
                    }
                    Log.d("StartTrainA", "${activity.xs}时播放" + musicForDB?.resLocalPath)
                    break
                }
            }
        }
    }
}
