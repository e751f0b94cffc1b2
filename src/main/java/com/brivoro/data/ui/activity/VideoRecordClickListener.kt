/*
 * Handles the video button. With no saved video path, it requests camera, storage and audio
 * permissions and opens the recording screen. With a path, it plays that video in a dialog,
 * storing a new view and dialog on the activity on each click.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.brivoro.data.R
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.widget.MyDialog

class VideoRecordClickListener(private val activity: StartTrainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (TextUtils.isEmpty(activity.videoPath)) {
            val intent = Intent(activity, VideoRecordActivity::class.java)
            intent.putExtra("intent_exercise_video_id", activity.resultId)
            activity.rxPermissions.request(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO).subscribe { b ->
                if (b) {
                    // The result returns to the activity with request code 99, the same code the
                    // submit listener uses.
                    activity.startActivityForResult(intent, 99)
                    activity.videoRecording = false
                } else {
                    // On refusal only an explanatory alert appears, and the recording screen stays
                    // closed.
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(activity.resources.getString(R.string.alert_title))
                            .setMessage("请开启相机、录音和存储权限")
                            .setCancelText(null)
                            .setDestructive(activity.resources.getString(R.string.ok))
                            .setOnItemClickListener(DismissVideoPermissionListener)
                            .build()
                            .setCancelableOutside(true)
                            .show()
                }
            }
        } else {
            // A fresh layout is inflated on every click and kept in activity.view, so the lookups
            // below find this dialog's close button and player.
            activity.view = View.inflate(activity, R.layout.layout_dialog_video, null)
            activity.videoDialog = MyDialog(activity, R.style.VideoDialog, activity.view, true)
            if (activity.videoDialog != null) {
                activity.videoDialog?.setCanceledOnTouchOutside(false)
            }
            if (activity.videoDialog != null) {
                activity.videoDialog?.show()
            }
            // Tapping close dismisses the dialog; tapping outside does not, because of the flag
            // set above.
            activity.view?.findViewById<View>(R.id.tv_close)?.let { o ->
                (o as TextView).setOnClickListener { if (activity.videoDialog != null) activity.videoDialog?.dismiss() }
            }
            // The path is set before the next lookup starts playback; both lookups find the same
            // video view.
            activity.view?.findViewById<View>(R.id.video)?.let { o ->
                (o as VideoView).setVideoPath(activity.videoPath)
            }
            activity.view?.findViewById<View>(R.id.video)?.let { o ->
                (o as VideoView).start()
            }
        }
    }
}
