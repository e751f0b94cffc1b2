/*
 * Checks the two web screens reached by a tap: the privacy link on the login screen and the help
 * entry under the fourth home tab. Each test sets up first, then taps, then opens the activity
 * that was started and reads what its WebView was asked to load.
 */
package com.brivoro.data.ui.activity

import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.activity.Screens.open
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web pages, each loading the address its caller gives. */
@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    /**
     * Robolectric's WebView shadow records the last URL passed to loadUrl, so this reads the
     * requested address and makes no network fetch.
     */
    private fun loaded(screen: android.app.Activity) = shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun privacyLinkOfLoginOpensItsPageWithItsTitle() {
        // Only the backend is set up, with no login, because the link sits on the login screen.
        TestApp.backend()
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().findViewById<View>(R.id.tvPrivise).performClick()
        val page = open(BrowserActivity::class.java)
        assertEquals(AppBuildConfig.BASE_H5 + "commonAgreement.html?type=XIAOMA_PRIVACY", loaded(page))
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_activity_title).text)
    }

    @Test
    fun helpOfTheMineTabOpensTheHelpPage() {
        TestApp.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Item 3 is the fourth page. The idle lets that page attach before ll_help is looked up in
        // it.
        home.findViewById<ViewPager>(R.id.content_viewpager).currentItem = 3
        TestApp.idle()
        home.findViewById<View>(R.id.ll_help).performClick()
        assertEquals(AppBuildConfig.BASE_H5 + "help.html", loaded(open(HelpPageActivity::class.java)))
    }
}
