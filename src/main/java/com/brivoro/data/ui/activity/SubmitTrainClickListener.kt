/*
 * Decides what pressing submit does, and does nothing unless the activity's submitClick flag is
 * set. With a positive group id, the completed frequency must reach the group count, and a missing
 * video prompts recording before submitting. Without one, the elapsed play time must reach the
 * target in minutes. Every submission path ends in the activity's submitTrain.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.brivoro.data.R
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import java.text.DecimalFormat

class SubmitTrainClickListener(private val activity: StartTrainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // A null mGroupId counts as 0, so this branch needs a non-null id above zero; otherwise
        // the time-based check further down is used.
        if (activity.submitClick && (activity.mGroupId ?: 0) > 0) {
            // Groups still outstanding block submission: mGroupId 3 with frequency 1 leaves 2,
            // which is passed as text to setVideo.
            if ((activity.mGroupId ?: 0) - activity.frequency > 0) {
                AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(activity.resources.getString(R.string.alert_title))
                    .setCancelText(null)
                    .setDestructive(activity.resources.getString(R.string.ok))
                    .setVideo(((activity.mGroupId ?: 0) - activity.frequency).toString())
                    .setOnItemClickListener(DismissVideoCountListener)
                    .build()
                    .setCancelableOutside(true)
                    .show()
            } else {
                // All groups are done. With a null or empty video path the user may record first
                // or submit anyway; with a path, submission is immediate.
                if (TextUtils.isEmpty(activity.videoPath)) {
                    AlertView.Builder(activity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(activity.resources.getString(R.string.alert_title))
                        .setMessage("您暂未拍摄视频哟，视频可帮助老师检\n查孩子动作是否标准，点击右上角“拍摄\n视频”并上传吧~")
                        .setCancelText("去拍摄")
                        .setDestructive("直接提交")
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView?, position: Int) {
                                if (position != AlertView.CANCELPOSITION) {
                                    when (position) {
                                        // Position 0, the only non-cancel position handled,
                                        // submits without a video.
                                        0 -> activity.submitTrain()
                                    }
                                } else {
                                    // In this alert the cancel button is the record action, so
                                    // cancel launches recording instead of just closing.
                                    val intent = Intent(activity, VideoRecordActivity::class.java)
                                    intent.putExtra("intent_exercise_video_id", activity.resultId)
                                    // The single boolean is true only when all three permissions
                                    // are granted.
                                    activity.rxPermissions.request(Manifest.permission.CAMERA
                                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        , Manifest.permission.RECORD_AUDIO).subscribe { b ->
                                        if (b) {
                                            // The recording result comes back to the activity
                                            // under request code 99, and videoRecording is cleared
                                            // right after launch.
                                            activity.startActivityForResult(intent, 99)
                                            activity.videoRecording = false
                                        } else {
                                            AlertView.Builder(activity)
                                                .setStyle(AlertView.Style.Alert)
                                                .setTitle(activity.resources.getString(R.string.alert_title))
                                                .setMessage("请开启相机、录音和存储权限")
                                                .setCancelText(null)
                                                .setDestructive(activity.resources.getString(R.string.ok))
                                                .setOnItemClickListener(DismissCameraPermissionListener)
                                                .build()
                                                .setCancelableOutside(true)
                                                .show()
                                        }
                                    }

                                }
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                } else {
                    activity.submitTrain()
                }
            }
        } else if (activity.submitClick) {
            // This time path is used when mGroupId is null or not positive. Elapsed ms is
            // playGifTime - count + playGifTime * frequency, and it is compared with totalTime
            // minutes converted to ms. Both !! throw if playGifTime is null.
            if ((activity.playGifTime!!) - activity.count.toInt() + activity.playGifTime!! * activity.frequency < activity.totalTime * 60 * 1000) {
                // Remaining minutes are shown to two decimals. For example, totalTime 10 (600000
                // ms), playGifTime 60000, count 20000 and frequency 3 give an elapsed 220000, and
                // 380000 / 60000.0 is shown as 6.33.
                AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(activity.resources.getString(R.string.alert_title))
                    .setMessage("完成本项训练目标还剩" + DecimalFormat("0.00").format(((activity.totalTime * 60 * 1000 - ((activity.playGifTime!! - activity.count.toInt() + activity.playGifTime!! * activity.frequency))) / 60000.0f)) + "分钟，\n完成目标才能计入考核成绩哦~~~\n点击“再来一组”让孩子继续锻炼吧!!!")
                    .setCancelText(null)
                    .setDestructive(activity.resources.getString(R.string.ok))
                    .setOnItemClickListener(DismissRemainingTimeListener)
                    .build()
                    .setCancelableOutside(true)
                    .show()
            } else {
                // The elapsed time has reached or passed the target, so the training is submitted
                // directly.
                activity.submitTrain()
            }
        }
    }
}
