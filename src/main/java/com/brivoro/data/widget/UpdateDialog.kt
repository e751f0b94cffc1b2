/*
 * Shows an update prompt that, when the update button is tapped, asks for external storage write
 * permission, downloads an APK from the URL set through setDownLoadUrl into a download folder on
 * external storage, and then opens the package installer. While the download runs, progress
 * callbacks hide the button row and show the progress bar; a failure brings the buttons back and
 * shows a toast. The URL is read at tap time, so setDownLoadUrl must be called before the user
 * taps update. The context must be a BrivoroActivity because the permission request and the
 * install-settings redirect cast it to one.
 */
package com.brivoro.data.widget

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.utils.DownloadUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

class UpdateDialog : Dialog {

    var mActionContair: LinearLayout? = null
    var mUpdateTextView: TextView? = null // 升级按钮
    var mCancelTextView: TextView? = null //取消按钮
    var mProgressBar: ProgressBar? = null   //进度条
    var mUpdateContentTextView: TextView? = null // 升级内容
    var mDownloadUtil : DownloadUtil? =null
    /**
     * Read only inside the update click handler, so it can change at any point before the tap; a
     * null value is passed to the download unchanged.
     */
    var url:String?=null

    companion object {
        /**
         * Request code for the unknown-sources settings screen, so the hosting activity can pick
         * out that result in onActivityResult.
         */
        const val UPDATE_TAG = 101
    }

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    /**
     * Only this constructor, and the Boolean one that delegates to it, inflates the layout and
     * wires the listeners. A dialog built with the themed constructor alone keeps every view field
     * null, so each ?. call on those fields does nothing.
     */
    constructor(context: Context?) : this(context, 0) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_update)
        mActionContair = findViewById(R.id.ll_action)
        mUpdateContentTextView = findViewById(R.id.tv_updateInfo)
        mCancelTextView = findViewById(R.id.tv_btn_cancel)
        mUpdateTextView = findViewById(R.id.tv_btn_update)
        mProgressBar = findViewById(R.id.progressBar)
        // Starting state: button row visible, progress bar hidden, cancel hidden until the Boolean
        // constructor decides otherwise.
        mCancelTextView?.setVisibility(View.GONE)
        mProgressBar?.setVisibility(View.GONE)
        mActionContair?.setVisibility(View.VISIBLE)
        mCancelTextView?.setOnClickListener {
            dismiss()
        }
        mDownloadUtil = DownloadUtil.getInstance()
        // Resolves to the external storage root, then "/" + AppBuildConfig.BASE_DIRRECTORY +
        // "/download".
        val filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + AppBuildConfig.BASE_DIRRECTORY + File.separator + "download";
        mUpdateTextView?.setOnClickListener {
            // Permission is requested on every tap; if it is denied, no download starts and the
            // dialog stays as it is.
            RxPermissions(context as BrivoroActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { aBoolean ->
                if (aBoolean) {
                    mDownloadUtil?.download(url, filePath, "xiaoma.apk", object : DownloadUtil.OnDownloadListener {
                        override fun onDownloadSuccess(path:String) {
                            val file = File(path)
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //大于等于版本24，即大于等于7.0
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //大于等于版本26，即大于等于8.0
                                    //先判断有没有权限
                                    if (!(context as BrivoroActivity).packageManager.canRequestPackageInstalls()) {
                                        //跳转至允许安装未知来源设置页面
                                        val packageUri = Uri.parse("package:" + context.packageName)
                                        val intentSetting = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)

                                        context.startActivityForResult(intentSetting, UPDATE_TAG)
                                        //再直接跳出，不执行下面的安装步骤
                                        dismiss()
                                    } else { //有权限直接安装
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                        // The authority must match a FileProvider declared with
                                        // packageName + ".fileProvider", or getUriForFile throws.
                                        val contentUri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)

                                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                                        context.startActivity(intent)
                                    }
                                } else {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                    val contentUri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
                                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                                    context.startActivity(intent)
                                }
                            } else {//小于版本24，即小于7.0
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                                context.startActivity(intent)
                            }
                        }

                        override fun onDownloading(progress:Int) {
                                // Runs on every progress callback, so the first update swaps the
                                // button row for the bar and later updates only move it.
                                mProgressBar?.setVisibility(View.VISIBLE)
                                mActionContair?.setVisibility(View.GONE)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The animated setProgress(int, boolean) overload exists only from
                                // API 24.
                                mProgressBar?.setProgress(progress,true)
                            } else {
                                mProgressBar?.setProgress(progress)
                            }
                        }

                        override fun onDownloadFailed() {
                            // Restores the button row so the user can tap update again.
                            mProgressBar?.setVisibility(View.GONE)
                            mActionContair?.setVisibility(View.VISIBLE)
                            if(context!=null){
                                var toast = Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.show()
                            }
                        }
                    })
                }
            }
        }
    }

    constructor(context: Context?, isUpdate: Boolean) : this(context) {
        // Tapping outside never closes this variant. isUpdate true leaves no cancel button, and
        // false shows one that dismisses.
        setCanceledOnTouchOutside(false)
        if (isUpdate) {
            mCancelTextView?.setVisibility(View.GONE)
        } else {
            mCancelTextView?.setVisibility(View.VISIBLE)
        }
    }

    fun setUpdateContent(content: String?) {
        // A null content keeps whatever text is already shown; on API 24+ the flagged
        // Html.fromHtml overload is used.
        if(content!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mUpdateContentTextView?.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
            } else {
                mUpdateContentTextView?.setText(Html.fromHtml(content))
            }
        }

    }


    fun setDownLoadUrl(url: String?) {
        this.url = url
    }

    /**
     * 取消更新下载
     */
    fun cancelDownLoad() {
        // Stops the transfer through the shared DownloadUtil instance; the progress bar and
        // buttons are not reset here.
        mDownloadUtil?.cancel()
    }


}
