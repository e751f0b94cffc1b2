/*
 * Checks that a recorded clip is uploaded and handed back to its caller. record() sets up a fake
 * back camera and a low-quality camcorder profile, builds the recorder activity and runs its
 * surface callbacks by hand. It then starts recording and writes the clip's bytes to the file the
 * MediaRecorder was told to use. After recording stops, it checks the result intent's local file
 * and the uploaded URL against those bytes. One test starts the recorder from the training screen
 * with request 99; the other opens it for an exercise result that has already been submitted.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.view.SurfaceView
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.net.URL

/** Record a clip, upload it and hand it back to the training screen (request 99). */
@RunWith(RobolectricTestRunner::class)
class VideoRecordActivityTest {
    /**
     * A fixed byte payload, so the local file and the uploaded copy can both be compared with it.
     */
    private val clip = "clip of the training".toByteArray()

    /** Opens the recorder on a phone with a back camera, records (the clip's bytes written as the recorder would), stops; returns the result. */
    private fun record(intent: Intent): Intent {
        // Camera id 0 is reported as back-facing, and the profile below is registered for that
        // same id.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(0, 0, 2, 2, 1000, 30, 640, 480, 3, 64000, 44100, 1))
        val v = Robolectric.buildActivity(VideoRecordActivity::class.java, intent).setup().get()
        val holder = shadowOf(v.findViewById<SurfaceView>(R.id.sv_video)).fakeSurfaceHolder
        // The fake holder does not report a surface by itself, so the activity's callbacks are
        // invoked directly before recording starts.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        val button = v.findViewById<TextView>(R.id.tv_record)
        button.performClick()
        // The label switches to the stop text once recording is under way.
        assertEquals("停止拍摄", button.text.toString())
        // Reflection reaches the private mediaRecorder field so that its shadow can give the
        // output path it was configured with.
        val recorder = VideoRecordActivity::class.java.getDeclaredField("mediaRecorder").apply { isAccessible = true }.get(v) as MediaRecorder
        // Stands in for the recorder, which writes nothing under Robolectric.
        File(shadowOf(recorder).outputPath).writeBytes(clip)
        button.performClick()
        TestApp.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(v).resultCode)
        val data = shadowOf(v).resultIntent
        assertEquals(0, data.getIntExtra("type", -1))
        // Both are compared as lists, because the arrays themselves use identity for equals.
        assertEquals(clip.toList(), File(data.getStringExtra("path")!!).readBytes().toList())
        assertEquals(clip.toList(), URL(data.getStringExtra("pathUrl")).readBytes().toList())
        return data
    }

    @Test
    fun recordsUploadsAndTheTrainingScreenShowsIt() {
        val t = StartTrainActivityTest.train()
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val button = t.findViewById<TextView>(R.id.tv_recording_video)
        button.performClick()
        val started = shadowOf(t).nextStartedActivityForResult
        // 99 is the request code the training screen uses for the recorder.
        assertEquals(99, started.requestCode)
        val data = record(started.intent)
        // The recorder's own result is fed back to the training screen as its activity result.
        shadowOf(t).receiveResult(started.intent, Activity.RESULT_OK, data)
        assertEquals("已上传视频", button.text.toString())
    }

    @Test
    fun aClipOfASubmittedResultIsSavedToIt() {
        TestApp.login()
        val id = BackendServer.get().state().path("exerciseResults").first { it.path("childrenId").asLong() == 11L }.path("exerciseResultId").asInt()
        val data = record(Intent(Screens.app, VideoRecordActivity::class.java).putExtra("intent_exercise_video_id", id))
        val stored = BackendServer.get().state().path("exerciseResults").first { it.path("exerciseResultId").asInt() == id }
        // Only the part after "files/" is compared, so a difference in the server part of the URL
        // does not matter.
        assertEquals(data.getStringExtra("pathUrl")!!.substringAfter("files/"), stored.path("videoUrl").asText().substringAfter("files/"))
    }
}
