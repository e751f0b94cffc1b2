/*
 * Hosts the bind and login pages in a tabbed ViewPager and keeps the title, agreement text and
 * round head portrait in step with the page that is showing. onCreate registers with EventBus,
 * reads the last saved portrait URL from preferences and the start mode and login model from the
 * intent, then calls initView. initView picks the first page, wires the page listener and the
 * agreement and policy links. A UICallbackEvent with id 2 replaces the portrait URL and redraws
 * it. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.brivoro.data.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.fragment.LoginFragment
import com.brivoro.data.ui.fragment.RegisterFragment
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.widget.GlideCircleTransform

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

@LayoutResAnnation(R.layout.activity_login)
class LoginActivity : BrivoroActivity() {
    /**
     * Read from the intent extra, defaulting to 0; only -1 changes behaviour, by showing the
     * auth-failed alert.
     */
    private var startMode = 0
    /**
     * A value of 1 opens the bind page at index 0; any other value opens the login page at index
     * 1.
     */
    private var loginModel = 0
    /**
     * Indexed by page position, so it must stay in the same order as mFragments: index 0 is
     * RegisterFragment, index 1 is LoginFragment.
     */
    private val mTitles = arrayOf("绑定", "登录")
    private val mFragments = ArrayList<BaseFragment<LoginActivity>>()

    /**
     * A null or empty value makes showHeadPortrait load the default drawable instead.
     */
    private var mHeadPortraitUrl: String? = null

    override fun attachRetrun(): Boolean {

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the matching unregister in onDestroy, the destroyed activity would go on
        // receiving events.
        EventBus.getDefault().register(this)
        tv_agreement_user.paint.flags = Paint.UNDERLINE_TEXT_FLAG//下划线
        tv_agreement_user.paint.isAntiAlias = true
        // The named store is set up before the static read on the next line fetches the saved
        // portrait URL.
        PreferencesManager(this).setName("SP__NAME_USER").init()
        mHeadPortraitUrl = PreferencesManager.getString("sp_user_last_login_head_portrait")
        startMode = intent.getIntExtra("intent_activity_start_mode", 0)
        loginModel = intent.getIntExtra("login_", 0)
        initView()
        if (AppBuildConfig.DEBUG) {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName.text = "测试版本号" + packageInfo.versionName
            versionName.visibility = View.VISIBLE
        }
    }


    @SuppressLint("WrongConstant")
    private fun initView() {
        // The isShowing check stops the delayed task from dismissing an alert the user has already
        // closed with the OK button.
        if (startMode == -1) {
            val alertView = AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title)).setMessage(resources.getString(R.string.alert_digest_auth_failed)).setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener(OnItemClickListener { o, position -> o.dismiss() })
                    .build().setCancelableOutside(true)
            alertView.show()
            // close the alert automatically after two seconds
            root_view.postDelayed({
                if (alertView.isShowing) {
                    alertView.dismiss()
                }
            }, 2000)
        }
        // Adding order fixes the adapter positions that mTitles, loginModel and onPageSelected all
        // rely on.
        mFragments.add(RegisterFragment())
        mFragments.add(LoginFragment())

        content_viewpager.adapter = MyPagerAdapter(supportFragmentManager)
        slidingTabLayout.setViewPager(content_viewpager)
        slidingTabLayout.setCurrentTab(1)
        title = "登录"
        // For example, login_ = 1 sets currentItem to 0 (bind), and login_ = 0 or missing sets it
        // to 1 (login).
        if (loginModel == 1) {
            content_viewpager.currentItem = 0
        } else {
            content_viewpager.currentItem = 1
        }

        // The page listener is only added below, after the first page is chosen, so it never fires
        // for that first page and the portrait is drawn here instead.
        showHeadPortrait()

        content_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 1 redraws the saved portrait, while position 0 always shows the default
            // drawable, whatever URL is stored.
            override fun onPageSelected(position: Int) {
                if (1 == position) {
                    // login
                    this@LoginActivity.title = "登录"

                    tv_agreement.text = "登录即代表阅读并同意"
                    showHeadPortrait()
                } else if (position == 0) {
                    // bind
                    this@LoginActivity.title = "绑定示例应用"
                    tv_agreement.text = "绑定即代表阅读并同意"
                    // autoClone makes the transform on the next line return a modified copy rather
                    // than changing these options in place.
                    val options = RequestOptions().placeholder(R.drawable.ic_default_head_portrait).circleCrop().autoClone()
                    val options1 = options.transform(GlideCircleTransform(this@LoginActivity, 2.0f, resources.getColor(R.color.white)))
                    Glide.with(this@LoginActivity).load(R.drawable.ic_default_head_portrait).apply(options1).into(iv_head_portrait)

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        layout_agreement.setOnClickListener {

            startActivity<AgreementActivity>()

        }



        // Both links open BrowserActivity with a URL built from BASE_H5 plus a page path, and a
        // title extra for the screen.
        tvUser.setOnClickListener {
            val intent = Intent(this@LoginActivity, BrowserActivity::class.java)
            intent.putExtra(
                "intent_web_url",
                AppBuildConfig.BASE_H5 + "regist.html"
            )
            intent.putExtra("intent_activity_title", "用户协议")
            startActivity(intent)
        }
        tvPrivise.setOnClickListener {
            val intent = Intent(this@LoginActivity, BrowserActivity::class.java)
            intent.putExtra(
                "intent_web_url",
                AppBuildConfig.BASE_H5 + "commonAgreement.html?type=XIAOMA_PRIVACY"
            )
            intent.putExtra("intent_activity_title", "隐私政策")
            startActivity(intent)
        }
    }

    /**
     * Public read of the checkbox state for other classes that hold this activity.
     */
    fun getCheckHasSelect():Boolean{
        return checkbox.isChecked
    }

    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        // For id 2, msg must be a String, otherwise the cast throws.
        if (event.id == 2) {
            // 更新最新头像
            mHeadPortraitUrl = event.msg as String
            showHeadPortrait()
        }
    }

    /**
     * Both branches share the same options, a circle crop with a 2f white border and the default
     * drawable as placeholder. isEmpty covers both null and "".
     */
    private fun showHeadPortrait() {
        val options = RequestOptions().placeholder(R.drawable.ic_default_head_portrait).circleCrop().autoClone().transform(
                GlideCircleTransform(this, 2f, resources.getColor(R.color.white)))
        if (TextUtils.isEmpty(mHeadPortraitUrl)) {
            Glide.with(this).load(resources.getDrawable(R.drawable.ic_default_head_portrait)).apply(
                    options).into(iv_head_portrait)
        } else {
            Glide.with(this).load(mHeadPortraitUrl).apply(options).into(iv_head_portrait)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * getCount follows mFragments while getPageTitle indexes mTitles, so a third fragment without
     * a third title would throw on its title lookup.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }
}
