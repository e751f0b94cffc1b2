package com.brivoro.data.ui.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.brivoro.data.Constants
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Message
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.MessageMarkEvent
import kotlinx.android.synthetic.main.activity_browser.*
import org.greenrobot.eventbus.EventBus

/**
 * 浏览器：an H5 page (intent_web_url, with intent_activity_title), or a push or notice message
 * (intent_web_message), which is shown here and then marked read.
 */
@LayoutResAnnation(R.layout.activity_browser)
class BrowserActivity : BrivoroActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Links open in this page rather than in another browser app.
        web_view.webViewClient = WebViewClient()
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        val message = intent.getParcelableExtra<Message>(Constants.INTENT_WEB_MESSAGE)
        if (message == null) {
            title = intent.getStringExtra(Constants.INTENT_ACTIVITY_TITLE)
            web_view.loadUrl(intent.getStringExtra(Constants.INTENT_WEB_URL) ?: "")
        } else {
            title = message.title
            // contentType 3, or content that is itself a URL, is a link; otherwise the content is
            // the (rich) text to show.
            if (message.contentType == 3 || ValidatorUtil.isUrl(message.content)) {
                web_view.loadUrl(message.content)
            } else {
                web_view.loadDataWithBaseURL(null, message.content ?: "", "text/html", "UTF-8", null)
            }
            if (message.readStatus != 1) {
                markRead(message)
            }
        }
    }

    /**
     * Reminders (sendType 2 and 4) have their own read record, as in MessageDialog. The list and
     * the unread count follow MessageMarkEvent.
     */
    private fun markRead(message: Message) {
        val userService = ApiClient.instance.userService
        val request = if (message.sendType == 2 || message.sendType == 4) {
            userService.marRemindRecord(message.pushId, message.sendType.toString())
        } else {
            userService.markMessageRecord(message.pushId)
        }
        request.compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    EventBus.getDefault().post(MessageMarkEvent(message))
                }, {
                    ResponseHandler.handle(this, it)
                })
    }
}
