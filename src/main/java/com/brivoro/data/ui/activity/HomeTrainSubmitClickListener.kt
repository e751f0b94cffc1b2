/*
 * Decides what happens when the submit button is tapped, and calls the activity's submitTrain only
 * once the training target is met. When the activity has a positive group id, the target is a
 * number of groups compared against frequency, and a missing video brings up a prompt to record
 * one first. Otherwise the target is a total time in minutes compared against play progress. Every
 * unmet case shows an alert instead of submitting, and the record path asks for camera, storage
 * and audio permissions before launching the recorder.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.brivoro.data.R
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import io.reactivex.functions.Consumer
import java.text.DecimalFormat

class HomeTrainSubmitClickListener(private val activity: HomeTrainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // When submitClick is false, the tap is ignored entirely.
        if (activity.submitClick) {
            // A null mGroupId counts as 0, which selects the time-based branch below.
            if ((activity.mGroupId ?: 0) > 0) {
                // Remaining groups are mGroupId minus frequency. For example, 5 and 3 leave 2, so
                // the alert passes "2" to setVideo, and submission stays blocked until the
                // difference reaches 0 or less.
                if ((activity.mGroupId ?: 0) - activity.frequency > 0) {
                    AlertView.Builder(activity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(activity.resources.getString(R.string.alert_title))
                        .setCancelText(null)
                        .setDestructive(activity.resources.getString(R.string.ok))
                        .setVideo(((activity.mGroupId ?: 0) - activity.frequency).toString())
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: AlertView, i: Int) {
                                view.dismiss()
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                } else if (TextUtils.isEmpty(activity.videoPath)) {
                    // Enough groups are done but no video path is stored, so the user picks
                    // between recording now (the cancel button) and submitting without a video
                    // (position 0).
                    AlertView.Builder(activity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(activity.resources.getString(R.string.alert_title))
                        .setMessage("您暂未拍摄视频哟，视频可帮助老师检\n查孩子动作是否标准，点击右上角“拍摄\n视频”并上传吧~")
                        .setCancelText("去拍摄")
                        .setDestructive("直接提交")
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: AlertView, i: Int) {
                                when (i) {
                                    AlertView.CANCELPOSITION -> {
                                        // The preference write and intent extra match those in the
                                        // video button listener, so both entry points prepare the
                                        // recorder the same way.
                                        PreferencesManager.putString("home_video", "11")
                                        val intent = Intent(activity, VideoRecordActivity::class.java)
                                        intent.putExtra("intent_exercise_video_id", activity.resultId)
                                        // RxPermissions emits one Boolean for the three
                                        // permissions together, true only when all are granted; on
                                        // refusal an alert asks the user to enable them.
                                        activity.rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean> {
                                            override fun accept(granted: Boolean) {
                                                if (granted!!) {
                                                    activity.startActivityForResult(intent, 99)
                                                    activity.videoRecording = false
                                                } else {
                                                    AlertView.Builder(activity)
                                                        .setStyle(AlertView.Style.Alert)
                                                        .setTitle(activity.resources.getString(R.string.alert_title))
                                                        .setMessage("请开启相机、录音和存储权限")
                                                        .setCancelText(null)
                                                        .setDestructive(activity.resources.getString(R.string.ok))
                                                        .setOnItemClickListener(object : OnItemClickListener {
                                                            override fun onItemClick(view: AlertView, i: Int) {
                                                                view.dismiss()
                                                            }
                                                        })
                                                        .build()
                                                        .setCancelableOutside(true)
                                                        .show()
                                                }
                                            }
                                        })
                                    }

                                    0 -> {
                                        activity.submitTrain()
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
            } else {
                // Progress in milliseconds is playGifTime minus count plus playGifTime times
                // frequency, checked against totalTime minutes converted to milliseconds. For
                // example, playGifTime 60000, count 20000, frequency 2 and totalTime 5 give 160000
                // against 300000, so the alert is shown.
                if (activity.playGifTime!! - activity.count.toInt() + activity.playGifTime!! * activity.frequency < activity.totalTime * 60 * 1000) {
                    AlertView.Builder(activity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(activity.resources.getString(R.string.alert_title))
                        .setMessage("完成本项训练目标还剩" + DecimalFormat("0.00").format(((activity.totalTime * 60 * 1000 - (activity.playGifTime!! - activity.count.toInt() + activity.playGifTime!! * activity.frequency)) / (1000f * 60)).toDouble()) + "分钟，\n完成目标才能计入考核成绩哦~~~\n点击“再来一组”让孩子继续锻炼吧!!!")
                        .setCancelText(null)
                        .setDestructive(activity.resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: AlertView, i: Int) {
                                view.dismiss()
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                } else {
                    activity.submitTrain()
                }
            }
        }
    }
}
