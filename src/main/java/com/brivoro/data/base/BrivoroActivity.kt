/*
 * Base activity that builds a common screen frame from annotations. It sets the layout from
 * LayoutResAnnation, inflates an optional menu from MenuResAnnation, and wires an optional
 * toolbar, back button and title found by fixed ids. onCreate also locks portrait, registers the
 * activity with ActivityManager and ActivityStack, and attaches swipe-back unless attachRetrun
 * returns false. It also starts PushAgentManager when the first-run preference is false.
 * Subclasses tune the back button through open hooks, and onDestroy hides any loading indicator
 * and pops the activity from ActivityManager.
 */
package com.brivoro.data.base

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.r0adkll.slidr.Slidr
import com.brivoro.data.PushAgentManager
import com.brivoro.data.R
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.base.annations.MenuResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.utils.ActivityManager
import com.brivoro.data.utils.ActivityStack
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.dp2px
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

@Suppress("DEPRECATED_IDENTITY_EQUALS")
abstract class BrivoroActivity : RxAppCompatActivity() {
    protected var mToolbar: Toolbar? = null
    private var returnBackView: ImageView? = null
    private var mTitle: TextView? = null

    /**
     * Required, unlike the menu annotation below; a subclass without it fails when it is created,
     * because the value is assigned to a non-null type.
     */
    private var contentViewAnnation: LayoutResAnnation = javaClass.getAnnotation(LayoutResAnnation::class.java)
    private var mMenu: MenuResAnnation? = javaClass.getAnnotation(MenuResAnnation::class.java)

    val toolbar: Toolbar?
        get() = mToolbar

    val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    protected open fun OptionsItemSelected(action: ((MenuItem?) -> Unit)) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Registers the activity in two separate registries; onDestroy removes it only from
        // ActivityManager.
        ActivityManager.getInstance().pushActivity(this)
        ActivityStack.add(this)
        if (contentViewAnnation != null) {
            setContentView(contentViewAnnation.value)
        } else {
            throw RuntimeException("Activity must be set Layout")
        }
        if (attachRetrun()) {
            Slidr.attach(this)
        }
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        if (mToolbar != null) {
            setSupportActionBar(mToolbar)
            mToolbar?.run {
                // The toolbar's own title is blanked; the visible title is the mTitle TextView
                // instead.
                setTitle("")
                supportActionBar?.run {
                    setDisplayHomeAsUpEnabled(false)  // 不显示左上角的返回键
                    setHomeButtonEnabled(false)
                }
            }

        }
        returnBackView = findViewById<ImageView>(R.id.rl_navigation_back)
        val drawable = setBackIamge()
        // The custom image from setBackIamge replaces the layout's default only when both the
        // image and the view exist.
        if (drawable != null && null != returnBackView) {
            returnBackView!!.setImageDrawable(drawable)
        }
        returnBackView?.visibility = if (setShowBackArrow()) View.VISIBLE else View.GONE
        returnBackView?.setOnClickListener(View.OnClickListener {
            // If interceptorBack returns false, the click does nothing; if it returns true, the
            // click runs onBackPressed and then finish.
            if (interceptorBack()) {
                onBackPressed()
                finish()
            }
        })
        mTitle = findViewById<TextView>(R.id.tv_activity_title)
        mTitle?.run {
            // title here is the activity's own title, for example its manifest label, copied once
            // at creation.
            text = title
        }
        // The default is true, so push start is skipped until the preference has been stored as
        // false.
        if (!PreferencesManager.getBoolean("sp_settings_run_first", true)) {
            PushAgentManager.getInstance(application).onAppStart()
        }
    }

    /**
     * return true set Slidr False not touch
     */
    protected open fun attachRetrun(): Boolean {
        return true

    }

    /**
     * Updates only the custom TextView and does not call super; a null title is ignored.
     */
    override fun setTitle(title: CharSequence?) {
        title?.run {
            mTitle?.text = title
        }


    }

    override fun setTitle(titleId: Int) {
        mTitle?.text = resources.getString(titleId)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Called whenever the menu is prepared, so the title margin follows the current menu
        // contents.
        setTitmeMiddle(menu != null && menu!!.size() > 0)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        // Uses reflection to call setOptionalIconsVisible(true) on the framework MenuBuilder so
        // overflow items show their icons. Any failure is printed and ignored.
        if (menu != null && menu!!.javaClass.simpleName == "MenuBuilder") {
            try {
                val method = menu!!.javaClass.getDeclaredMethod("setOptionalIconsVisible", *arrayOf<Class<*>>(java.lang.Boolean.TYPE))
                method.setAccessible(true)
                method.invoke(menu, java.lang.Boolean.TRUE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (mMenu != null) {
            this.menuInflater.inflate(mMenu?.value ?: throw  NullPointerException(), menu)
            setTitmeMiddle(menu != null && menu!!.size() > 0)

        }
        return super.onCreateOptionsMenu(menu)
    }

    protected open fun setBackIamge(): Drawable? {
        return null
    }

    protected open fun setShowBackArrow(): Boolean {
        return true
    }

    protected open fun interceptorBack(): Boolean {
        return true
    }

    /**
     * Takes effect only when the title sits in a FrameLayout. With a menu, the left margin is 30dp
     * via dp2px, plus 45 more pixels when the back button is GONE. Without a menu, all margins are
     * zero.
     */
    private fun setTitmeMiddle(haveMenu: Boolean) {
        if (null == mTitle) return
        val params = mTitle?.layoutParams
        if (params is FrameLayout.LayoutParams) {
            if (haveMenu) {
                params.setMargins(dp2px(this, 30f), 0, 0, 0)
                if (returnBackView != null && returnBackView!!.visibility === View.GONE)
                    params.setMargins(dp2px(this, 30f) + 45, 0, 0, 0)
            } else {
                params.setMargins(0, 0, 0, 0)
            }
            mTitle?.layoutParams = params
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any loading indicator tied to this activity so it does not outlive the screen.
        dissmissLoading(this)
        ActivityManager.getInstance().popActivity(this)
    }
}
