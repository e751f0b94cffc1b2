/*
 * Shows the launch screen and decides when to open HomeActivity. A stored first-run flag picks the
 * path. On the first run, a dialog is shown. Confirming it fills the banner with four bundled
 * guide images and clears the flag. Tapping the enter view then starts the share, analytics and
 * push SDKs and moves on. On later runs, a single AD passed in the intent is shown with a
 * countdown, and HomeActivity opens when the skip view is tapped or the countdown completes.
 * Without an AD it opens immediately. disposalbe and mTagInter keep the skip handler and the
 * countdown from both opening HomeActivity.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import cn.jiguang.share.android.api.JShareInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meituan.android.walle.WalleChannelReader
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.PushAgentManager
import com.brivoro.data.R
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.data.AD
import com.brivoro.data.utils.extension.intervalRange
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.FirstInfoDialog
import com.umeng.commonsdk.UMConfigure

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_splash.*

import org.jetbrains.anko.startActivity

@LayoutResAnnation(R.layout.activity_splash)
class SplashActivity : BrivoroActivity() {

    /**
     * Set to 1 by the skip handler; the countdown's completion callback checks it before starting
     * HomeActivity.
     */
    private var mTagInter: Int = 0
    private val mAdapter = object : BGABanner.Adapter<ImageView, AD> {
        override fun fillBannerItem(banner: BGABanner, itemView: ImageView, model: AD?, position: Int) {
            itemView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The white drawable is shown both while loading and if loading fails. centerInside is
            // a Glide transform applied on top of the CENTER_CROP scale type.
            val options = RequestOptions().placeholder(R.drawable.drawable_white)
                .error(R.drawable.drawable_white).centerInside().dontAnimate()
            Glide.with(this@SplashActivity).load(model?.adPhotoUrl)
                .apply(options).into(itemView)
        }
    }

    /**
     * Stays null on the first-run path, so the dispose call in the enter handler does nothing
     * there.
     */
    var disposalbe: Disposable? = null

    override fun attachRetrun(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Names the settings store before the first-run flag is read below.
        PreferencesManager()
            .setName("SP_NAME_SETTINGS")
        // Posted, so the hiding runs after the view is attached.
        tv_inter.post {
            tv_inter.visibility = View.GONE
            tv_guide_skip.visibility = View.GONE
        }
        val isFirstRun = PreferencesManager.getBoolean("sp_settings_run_first", true)
        if (isFirstRun) {
            FirstInfoDialog(this@SplashActivity, object : FirstInfoDialog.OnClickDialogListener {
                override fun clickComfim() {
                    // Decoding bounds for the bundled drawables: 720x1280 maximum, 320x640
                    // minimum.
                    val localImageSize = BGALocalImageSize(720, 1280, 320f, 640f)
                    banner.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3, R.drawable.splash_4)
                    // Cleared on confirm, before enter is tapped, so the dialog is not shown again
                    // even if the guide is left early.
                    PreferencesManager.putBoolean("sp_settings_run_first", false)
                    // Enter view is tv_enter and the skip id is 0, so no skip view. In this code,
                    // the SDK setup below runs only from this tap.
                    banner.setEnterSkipViewIdAndDelegate(R.id.tv_enter, 0) {
                        JShareInterface.setDebugMode(AppBuildConfig.DEBUG)
                        JShareInterface.init(this@SplashActivity)
                        UMConfigure.init(
                            this@SplashActivity
                            , getString(R.string.umeng_release_key)
                            , WalleChannelReader.getChannel(this@SplashActivity)
                            , 1
                            , getString(R.string.umeng_release_message_secret)
                        )
                        PushAgentManager.getInstance(this@SplashActivity).initialize()
                        disposalbe?.dispose()
                        startActivity<HomeActivity>()
                        finish()
                    }
                }

                // Declining closes the screen without opening HomeActivity.
                override fun clickOut() {
                    finish()
                }

            }).show()
        } else {

            tv_inter.visibility = View.GONE
            val ad = intent.getParcelableExtra<AD>("intent_ad_url")
            if (ad != null) {
                // Only a skip view is registered here; the enter id is 0.
                banner.setEnterSkipViewIdAndDelegate(0, R.id.tv_skip) {
                    disposalbe?.dispose()
                    mTagInter = 1
                    startActivity<HomeActivity>()
                    finish()
                }

                banner.setIsNeedShowIndicatorOnOnlyOnePage(false)
                banner.setAdapter(mAdapter)
                banner.setData(listOf(ad), null)
                // Each tick value it is formatted into the skip label. The second lambda runs when
                // the range completes.
                disposalbe = intervalRange(
                    this, 5, 1,
                    {
                        tv_guide_skip.visibility = View.VISIBLE
                        tv_guide_skip.setValue(String.format(resources.getString(R.string.splash_guide_skip), it.toString()))
                    }, {
                        // Avoids a second HomeActivity launch when skip was already tapped.
                        if (mTagInter != 1) {
                            startActivity<HomeActivity>()
                            finish()
                        }
                    }
                )

            } else {
                startActivity<HomeActivity>()
                finish()
            }

            // A page click opens BrowserActivity with the AD's link. The cast holds because only
            // AD data was set on this path.
            banner.setDelegate(
                    BGABanner.Delegate<View, Any> { _, _, model, _ ->
                        val intent = Intent(this@SplashActivity, BrowserActivity::class.java)
                        intent.putExtra("intent_web_url", (model as AD).adLinkUrl)
                        startActivity(intent)
                    })

        }
        // Registered on both paths, after either branch above has run.
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {

                // tv_inter is shown only when the selected position equals the banner's current
                // item. Otherwise both labels are hidden.
                if (banner.currentItem == position) {
                    tv_inter.visibility = View.VISIBLE
                } else {
                    tv_inter.visibility = View.GONE
                    tv_guide_skip.visibility = View.GONE
                }
            }

        })
    }

}
