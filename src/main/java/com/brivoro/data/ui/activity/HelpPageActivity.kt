/*
 * Shows the help page in a WebView: it sets the title, turns on JavaScript and DOM storage, and
 * loads help.html from BASE_H5.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import kotlinx.android.synthetic.main.activity_help_page.*

/**
 * 帮助：the help page of the "mine" tab, an H5 page beside the others under BASE_H5.
 */
@LayoutResAnnation(R.layout.activity_help_page)
class HelpPageActivity : BrivoroActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.help_page_title)
        // Without a WebViewClient, links would open in another browser app instead of this view.
        web_view.webViewClient = WebViewClient()
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        web_view.loadUrl(AppBuildConfig.BASE_H5 + "help.html")
    }
}
