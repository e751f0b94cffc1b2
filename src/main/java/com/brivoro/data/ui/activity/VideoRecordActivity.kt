/*
 * Records a short clip with the Camera API and returns it to the caller. surfaceCreated opens the
 * camera and preview, and the record button starts or stops depending on whether a recorder
 * exists. startRecord hands the unlocked camera to a MediaRecorder capped at MAX_SECONDS and runs
 * a countdown. stopRecord, reached from the button or the duration cap, stops, relocks and
 * uploads. upload, saveVideo and returnVideo then chain until the result is set and the screen
 * finishes. surfaceDestroyed throws away a clip in progress and releases the camera.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.SurfaceHolder
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.VideoBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.intervalRangeMS
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_video_record.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.toast
import java.io.File
import java.io.FileOutputStream

/**
 * 拍摄视频：records a clip of at most 10 seconds with the camera, uploads it and hands it back to
 * the training screen (request 99) as path (the local file), pathUrl (the uploaded URL), imagePath
 * (a frame of the clip) and type 0 (video).
 */
@LayoutResAnnation(R.layout.activity_video_record)
class VideoRecordActivity : BrivoroActivity(), SurfaceHolder.Callback {
    /**
     * Opened in surfaceCreated and released and nulled in surfaceDestroyed.
     */
    private var camera: Camera? = null
    /**
     * Non-null exactly while recording, which is what the button and stopRecord test.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var countDown: Disposable? = null
    /**
     * Output of the current recording, set and cleared together with mediaRecorder.
     */
    private var videoFile: File? = null
    /** The training result the clip belongs to; 0 while the training is not submitted yet. */
    private var exerciseResultId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.video_record_title)
        // HomeTrainActivity's handlers send the id as a number, StartTrainActivity as text.
        exerciseResultId = intent.getStringExtra("intent_exercise_result_id")?.toIntOrNull()
                ?: intent.getIntExtra("intent_exercise_video_id", 0)
        tv_time.setText(R.string.video_record_hint)
        sv_video.holder.addCallback(this)
        tv_record.setOnClickListener {
            if (mediaRecorder == null) startRecord() else stopRecord()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Any failure to open or preview, such as the camera being in use, ends the screen
            // with a toast.
            camera = Camera.open()
            // Rotates the preview for portrait, matching setOrientationHint(90) on the recorder so
            // the saved clip plays upright.
            camera?.setDisplayOrientation(90)
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            toast(getString(R.string.video_record_failed))
            finish()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Leaving the screen while recording drops the clip.
        if (mediaRecorder != null) {
            countDown?.dispose()
            // The recording is dropped without calling stop, and the partial file is deleted
            // below.
            mediaRecorder?.reset()
            mediaRecorder?.release()
            mediaRecorder = null
            videoFile?.delete()
            videoFile = null
            tv_record.setText(R.string.video_record_start)
            tv_time.setText(R.string.video_record_hint)
        }
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    private fun startRecord() {
        // With no open camera the button does nothing.
        val camera = camera ?: return
        val dir = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + AppBuildConfig.BASE_DIRRECTORY + File.separator + "video")
        dir.mkdirs()
        val file = File(dir, "video_${System.currentTimeMillis()}.mp4")
        // The camera must be unlocked before MediaRecorder can take it. It is locked again on
        // failure and in stopRecord.
        camera.unlock()
        val recorder = MediaRecorder()
        recorder.setCamera(camera)
        // MediaRecorder needs the sources set before setProfile, and setProfile before the output
        // file and prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        recorder.setProfile(CamcorderProfile.get(
                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) CamcorderProfile.QUALITY_480P else CamcorderProfile.QUALITY_LOW))
        recorder.setOrientationHint(90)
        // When 10,000 ms is reached the recorder stops and reports MAX_DURATION_REACHED, which the
        // listener below turns into a normal stopRecord.
        recorder.setMaxDuration(MAX_SECONDS * 1000)
        recorder.setOutputFile(file.absolutePath)
        recorder.setPreviewDisplay(sv_video.holder.surface)
        recorder.setOnInfoListener { _, what, _ ->
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stopRecord()
        }
        try {
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            recorder.release()
            camera.lock()
            toast(getString(R.string.video_record_failed))
            return
        }
        mediaRecorder = recorder
        videoFile = file
        tv_record.setText(R.string.video_record_stop)
        // Seconds left, from 10 down to 0.
        countDown = intervalRangeMS(MAX_SECONDS.toLong(), 1000L, {
            tv_time.text = getString(R.string.video_record_left, MAX_SECONDS - it)
        }) {}
    }

    private fun stopRecord() {
        // A second stop, from the duration cap after the button or the other way round, finds no
        // recorder and returns.
        val recorder = mediaRecorder ?: return
        val file = videoFile
        // State is cleared before stop() so the screen is back to idle even if stop throws.
        mediaRecorder = null
        videoFile = null
        countDown?.dispose()
        tv_record.setText(R.string.video_record_start)
        tv_time.setText(R.string.video_record_hint)
        val stopped = try {
            recorder.stop()
            true
        } catch (e: RuntimeException) {
            // A stop right after the start has nothing to write; that clip is dropped.
            false
        }
        recorder.release()
        camera?.lock()
        // Only a clip that stopped cleanly is uploaded; otherwise its file is removed.
        if (stopped && file != null) {
            upload(file)
        } else {
            file?.delete()
        }
    }

    /**
     * Uploads the clip the same way the avatar is uploaded (form field muFiles), then saves it to
     * the training result when there is one.
     */
    private fun upload(video: File) {
        val part = MultipartBody.Part.createFormData("muFiles", video.name, RequestBody.create(MediaType.parse("video/mp4"), video))
        alertLoading(3, true, false, false)
        ApiClient.instance.commonsService.uploadVideo(arrayOf(part))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ urls ->
                    dissmissLoading()
                    // The first returned URL is used. An empty list counts as a failure, and the
                    // screen stays open.
                    if (urls.isNotEmpty()) {
                        saveVideo(video, urls[0])
                    } else {
                        toast(getString(R.string.video_upload_failed))
                    }
                }, { throwable ->
                    dissmissLoading()
                    ResponseHandler.handle(this, throwable)
                    toast(getString(R.string.video_upload_failed))
                })
    }

    private fun saveVideo(video: File, url: String) {
        if (exerciseResultId <= 0) {
            // Not submitted yet: the training screen sends pathUrl with its result.
            returnVideo(video, url)
            return
        }
        // The clip's URL is saved against the existing training result, and the screen returns
        // only after that call succeeds.
        ApiClient.instance.userService.saveResultVideo(VideoBody(exerciseResultId, url))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    returnVideo(video, url)
                }, {
                    ResponseHandler.handle(this, it)
                })
    }

    private fun returnVideo(video: File, url: String) {
        toast(getString(R.string.video_upload_success))
        val data = Intent()
        data.putExtra("path", video.absolutePath)
        data.putExtra("pathUrl", url)
        // saveFrame may give null, so callers can receive no imagePath.
        data.putExtra("imagePath", saveFrame(video))
        data.putExtra("type", 0)
        // This is the only place that sets RESULT_OK, so leaving any other way gives the caller
        // the default cancelled result.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /** A frame of the clip as a JPEG beside it, or null when none can be read. */
    private fun saveFrame(video: File): String? {
        val bitmap = ThumbnailUtils.createVideoThumbnail(video.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
                ?: return null
        // The image goes beside the clip under the same name, so video_123.mp4 gets video_123.jpg.
        val image = File(video.parentFile, video.nameWithoutExtension + ".jpg")
        // use closes the stream even if compress throws.
        FileOutputStream(image).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return image.absolutePath
    }

    override fun onDestroy() {
        // The countdown is also disposed here in case the screen ends while the timer is still
        // running.
        countDown?.dispose()
        super.onDestroy()
    }

    companion object {
        /** The callers ask for a clip of 10 seconds at most. */
        private const val MAX_SECONDS = 10
    }
}
