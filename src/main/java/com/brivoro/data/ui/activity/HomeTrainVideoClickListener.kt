/*
 * Handles the video button on the training screen. With no stored video path, it prepares the
 * recording screen and launches it after requesting camera, storage and audio permissions, showing
 * an alert if any is refused. With a path, it opens a dialog that plays the recorded file. The
 * dialog and its inflated view are kept in the activity's videoDialog and view fields, replaced on
 * each tap.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.brivoro.data.R
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.widget.MyDialog
import io.reactivex.functions.Consumer

class HomeTrainVideoClickListener(private val activity: HomeTrainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (TextUtils.isEmpty(activity.videoPath)) {
            // The preference value and the resultId extra are set before the permission request,
            // so they are in place whenever the recorder starts.
            PreferencesManager.putString("home_video", "11")
            val intent = Intent(activity, VideoRecordActivity::class.java)
            intent.putExtra("intent_exercise_video_id", activity.resultId)
            // The single emitted Boolean is true only if all three permissions are granted.
            activity.rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted!!) {
                        // The recorder's result comes back to the activity under request code 99.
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
        } else {
            activity.view = View.inflate(activity, R.layout.layout_dialog_video, null)
            activity.videoDialog = MyDialog(activity, R.style.VideoDialog, activity.view!!, true)
            // The dialog can be closed only through the tv_close view, whose handler dismisses it
            // if it still exists.
            activity.videoDialog?.setCanceledOnTouchOutside(false)
            activity.videoDialog?.show()
            activity.view?.findViewById<TextView>(R.id.tv_close)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (activity.videoDialog != null) {
                        activity.videoDialog!!.dismiss()
                    }
                }
            })
            // Playback of the stored path starts at once in the exomedia VideoView inside the
            // dialog.
            activity.view?.findViewById<VideoView>(R.id.video)?.setVideoPath(activity.videoPath)
            activity.view?.findViewById<VideoView>(R.id.video)?.start()
        }
    }
}
