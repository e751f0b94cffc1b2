/*
 * Shows a pushed Message in a dialog with its title, its content and an optional image. The
 * secondary constructor inflates the layout, fills the views and wires two buttons. The open
 * button starts BrowserActivity and cancels the message notification through the
 * NotificationManager taken by the theme constructor. The close button asks the server to mark the
 * message read, posts MessageMarkEvent through EventBus and then MessageEvent.
 */
package com.brivoro.data.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.brivoro.data.Constants

import com.orhanobut.logger.Logger
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.data.Message
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.utils.events.MessageEvent
import com.brivoro.data.utils.events.MessageMarkEvent
import com.brivoro.data.utils.extension.loadImage

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 全局通知消息自定义弹窗
 */
@SuppressLint("InflateParams")
class MessageDialog : Dialog {

    /**
     * A null context leaves mNotificationManager null, so the notification cancel in the button
     * handler does nothing.
     */
    constructor(context: Context?, themeResId: Int) : super(context, themeResId) {
        mNotificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    }

    private var mNotificationManager: NotificationManager? = null
    private var hollView: View? = null

    /**
     * Delegating with theme 0 gives the context's default dialog theme, and the body then replaces
     * its content.
     */
    constructor(context: Context? = null, message: Message?, again: Boolean) : this(context, 0) {
        // Clears the theme's window background so that only the inflated layout draws behind the
        // content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        hollView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_message, null)
        setContentView(hollView!!)
        hollView?.let {
            findViewById<TextView>(R.id.tv_message_title).text = message?.title ?: ""
            // With no image the content starts with a tab and gets up to 4 lines; with an image it
            // gets 2 lines so the text and picture share the space.
            if (TextUtils.isEmpty(message?.imgUrl)) {
                findViewById<TextView>(R.id.tv_message_content).text = "\t" + (message?.content
                        ?: "")
                findViewById<TextView>(R.id.tv_message_content).maxLines = 4
                findViewById<TextView>(R.id.tv_message_content).ellipsize = TextUtils.TruncateAt.END
                findViewById<ImageViewLayout6>(R.id.iv_message_image).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_message_content).text = message?.content ?: ""
                findViewById<TextView>(R.id.tv_message_content).maxLines = 2
                findViewById<TextView>(R.id.tv_message_content).ellipsize = TextUtils.TruncateAt.END
                findViewById<ImageViewLayout6>(R.id.iv_message_image).loadImage(context!!, message?.imgUrl, R.drawable.img_default, false, 6)
                findViewById<ImageViewLayout6>(R.id.iv_message_image).visibility = View.VISIBLE
            }
            // `again` goes to BrowserActivity as an extra, and it also decides the dismissal: a
            // first showing stays open after the browser starts, while a repeat showing closes.
            findViewById<Button>(R.id.btn_message).onClick {
                context?.let {
                    val intent = Intent(it, BrowserActivity::class.java)
                    intent.putExtra("intent_web_message", message)
                    intent.putExtra("intent_web_message_again", again)
                    it.startActivity(intent)
                }
                // Runs whether or not an activity was started, so the message notification is removed once
                // the message is opened from this dialog.
                mNotificationManager?.cancel(Constants.NOTIFICATION_MESSAGE)
                if (again) {
                    dismiss()
                }
            }
            // Everything here, dismissal included, runs only when a context was passed; with a
            // null context the close button does nothing.
            findViewById<ImageButton>(R.id.ib_close).onClick {
                context?.let { ctx ->
                    if (message?.sendType == 2 || message?.sendType == 4) {
                        // `message` is non-null here, because `message?.sendType == 2` is false
                        // when message is null. The endpoint also needs the sendType as a string.
                        ApiClient.getInstance().userService.marRemindRecord(message.pushId, message.sendType.toString())
                                .compose<Any>(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(Consumer {
                                    EventBus.getDefault().post(MessageMarkEvent(message))
                                    Logger.v("标记活动通知消息已读")
                                }, Consumer {
                                    // Even on failure, the second callback given to
                                    // ResponseHandler.handle posts MessageMarkEvent, just as the
                                    // success path does.
                                    ResponseHandler.handle(ctx, {
                                        Logger.v("标记活动通知消息已读失败" + it.message)
                                        it
                                    }, {
                                        EventBus.getDefault().post(MessageMarkEvent(message))
                                        Logger.v(it.message ?: "标记活动通知消息已读")
                                    })
                                })
                    } else {
                        // Every other sendType, null included, goes here. A null message sends
                        // pushId 0L and still posts MessageMarkEvent(null).
                        ApiClient.getInstance().userService.markMessageRecord(message?.pushId ?: 0L)
                                .compose<Any>(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(Consumer {
                                    EventBus.getDefault().post(MessageMarkEvent(message))
                                    Logger.v("标记活动通知消息已读")
                                }, Consumer {
                                    ResponseHandler.handle(ctx, {
                                        Logger.v(it.message ?: "标记公告消息已读失败，错误码:${it.message}")
                                        it
                                    }, {
                                        EventBus.getDefault().post(MessageMarkEvent(message))
                                        Logger.v(it.message ?: "标记公告消息已读")
                                    })
                                })
                    }
                    // This dismisses at once without waiting for the request, so the subscribe
                    // callbacks may post their events after the dialog is gone.
                    dismiss()
                    // AGAIN reports closing a repeat showing, AGAIN_ALL a first showing.
                    if (again) {
                        EventBus.getDefault().post(MessageEvent(null, MessageEvent.AGAIN))
                    } else {
                        EventBus.getDefault().post(MessageEvent(null, MessageEvent.AGAIN_ALL))
                    }
                }
            }
        }
    }
}
