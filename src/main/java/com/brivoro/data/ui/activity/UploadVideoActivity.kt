/*
 * Uploads a video for an exercise result in two server calls: a multipart upload that returns
 * URLs, then a save call that links the first URL to the exercise result id taken from the
 * launching intent. The submit button starts the chain, and uploadVideo only sends a request once
 * part has been set. Both calls are bound to the activity lifecycle and pass through the shared
 * result transformer and schedulers. Errors from either call go to ResponseHandler.
 */
package com.brivoro.data.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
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
import java.io.File
import java.io.FileInputStream
import kotlinx.android.synthetic.main.activity_upload_video.*
import okhttp3.MultipartBody

@LayoutResAnnation(R.layout.activity_upload_video)
class UploadVideoActivity : BrivoroActivity() {

    /**
     * Read from the intent in onCreate and parsed with toInt in saveVideo, so it must hold decimal
     * digits: "42" becomes 42, while anything else throws at save time.
     */
    private var exerciseResultId  : String ="";
    /**
     * The video file as a multipart part; while it is null, uploadVideo returns without showing a
     * dialog or sending a request.
     */
    private  var part: MultipartBody.Part? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exerciseResultId  = intent.getStringExtra("intent_exercise_video_id");
        iv_add.setOnClickListener {
        }
        // Submit is the only trigger of the upload-then-save chain.
        tv_submit.setOnClickListener {
            uploadVideo()
        }
    }

    /**
     * Takes the size to be the count of bytes a freshly opened stream reports as available, and
     * returns 0 when the file does not exist.
     */
    private fun getFileSize(file: File):Long {
        var size: Long = 0
        if (file.exists()) {
            var fis: FileInputStream? = null
            fis = FileInputStream(file)
            size = fis.available().toLong()
        }else{
            size=0
        }
        return size

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * 开始上传
     */
    @SuppressLint("CheckResult")
    fun uploadVideo() {
        if (part != null) {
            // The loading dialog is shown before the request, and every result branch dismisses it
            // before acting.
            alertLoading(this, 3, true, false, false)
            // The single part is sent as a one-element array; after handleResult, the success
            // callback receives the list of returned URLs.
            ApiClient.getInstance().commonsService.uploadVideo(arrayOf(part))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ urls ->
                    if (urls.isNotEmpty()) {
                        // Only the first URL is saved, and saveVideo starts only after the dialog
                        // has been dismissed.
                        dissmissLoading(this) {
                            saveVideo(urls[0])
                        }
                    } else {
                        // An empty URL list is treated as a failure and shows the same message as
                        // the error path.
                        dissmissLoading(this) {
                            val toast = Toast.makeText(this, "上传视频失败!", Toast.LENGTH_SHORT);
                            toast.show()
                            toast.setGravity(Gravity.CENTER, 0, 0)
                        }

                    }

                }, { throwable ->
                    ResponseHandler.handle(this, throwable)
                    // ResponseHandler sees the error first, and then the dialog is closed.
                    dissmissLoading(this) {
                        val toast = Toast.makeText(this, "上传视频失败!", Toast.LENGTH_SHORT);
                        toast.show()
                        toast.show()
                    }
                })
        }
    }

    /**
     * 保存视频url的接口
     * @param url
     */
    @SuppressLint("CheckResult")
    fun saveVideo(url: String) {
        // Builds the body that links the parsed exercise result id to the uploaded URL.
        var videoBody: VideoBody = VideoBody()
        videoBody.exerciseResultId = exerciseResultId.toInt()
        videoBody.url = url;
        ApiClient.getInstance().userService.saveResultVideo(videoBody)
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({ urls ->
                val toast = Toast.makeText(this, "上传视频成功!", Toast.LENGTH_SHORT);
                toast.show()
                toast.setGravity(Gravity.CENTER, 0, 0)
                // The screen closes only after the save succeeds; if the save fails, it stays open
                // so the user can submit again.
                finish()
            }, { throwable ->
                ResponseHandler.handle(this, throwable)
            })
    }
}
