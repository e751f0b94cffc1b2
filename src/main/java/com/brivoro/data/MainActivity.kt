/*
 * Decides where a cold start goes: with the run-first flag missing or true it opens SplashActivity
 * and closes. Otherwise it logs in with the stored token and keeps the returned user, tokens and
 * guide flags. It opens HomeActivity whether that login succeeds or fails, holding a quick reply
 * back by 1.5 s. After HomeActivity starts, openPushed may put a push-named screen on top before
 * this activity finishes.
 */
package com.brivoro.data

import android.content.Intent
import android.os.Bundle

import com.jaeger.library.StatusBarUtil
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.SchoolDataManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.AD
import com.brivoro.data.data.user.User
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.ui.activity.SplashActivity

import io.reactivex.functions.Consumer

import org.jetbrains.anko.startActivity

/**
 * MainActivity - 本类作为跳板
 * 系统启动 ---- 此页面 ---- 如判定为首次进入，则进入到引导页，反则进入主页
 */
@LayoutResAnnation(R.layout.activity_main)
class MainActivity : BrivoroActivity() {

    private var mAD: AD? = null
    /**
     * Time the token login was sent, in epoch milliseconds; both callbacks subtract it to decide
     * whether to delay.
     */
    private var currentTime = 0L
    override fun attachRetrun(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //状态栏颜色设置
        StatusBarUtil.setColor(this, resources.getColor(R.color.white), 80)


        val settingfirst = PreferencesManager.getBoolean(Constants.SP_SETTINGS_RUNFIRST, true)
        //初始化学校信息
        SchoolDataManager(application).initToData()
        if (settingfirst) {//首次运行, 跳转引导页

            // finish drops this screen from the back stack, so Back from SplashActivity does not
            // return here.
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        } else {
            currentTime = System.currentTimeMillis()
            ApiClient.getInstance().userService.loginByToken()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(Consumer<User> { user ->
                        //保存token
                        if (!PreferencesManager.getBoolean(Constants.SP_SETTINGS_RUNFIRST, true)) {
                            // Checks the flag again at callback time; on this branch it was
                            // already false when onCreate read it.
                            PushAgentManager.getInstance(this).resetTagAndAdd()
                        }
                        UserManager.setUser(user)
                        // If oauthToken or its token is null, !! throws inside onNext; RxJava's
                        // lambda subscriber passes that to the error Consumer, which still opens
                        // HomeActivity, with the user already set.
                        PreferencesManager.putString(Constants.SP_USER_TOKEN, user.oauthToken?.token!!)
                        PreferencesManager.putString(Constants.SP_USER_REFRESH_TOKEN, user.oauthToken?.refreshToken!!)
                        PreferencesManager.putString(Constants.SP_USER_GUIDE_STATUS, user.guideStatus)
                        PreferencesManager.putBoolean(Constants.SP_NEW_GUIDE_HOME, true)
                        PreferencesManager.putBoolean(Constants.SP_NEW_GUIDE_MINE, true)
                        // Example: a reply after 400 ms is under 2000, so HomeActivity opens 1500
                        // ms later, about 1.9 s after the request; a reply after 2500 ms opens it
                        // at once.
                        if(System.currentTimeMillis() - currentTime < 2000){
                            window.decorView.postDelayed(Runnable {
                                //跳转到主页
                                startActivity<HomeActivity>()
                                // Called after startActivity<HomeActivity> so a pushed screen
                                // stacks above home.
                                openPushed()
                                finish()
                            },1500)
                        }else{
                            //跳转到主页
                            startActivity<HomeActivity>()
                            openPushed()
                            finish()
                        }


                    }, Consumer { throwable ->
                        ResponseHandler.handle(this, throwable)
                        // Failure takes the same timed route to HomeActivity after ResponseHandler
                        // has dealt with the error.
                        if(System.currentTimeMillis() - currentTime < 2000){
                            window.decorView.postDelayed(Runnable {
                                //跳转到主页
                                startActivity<HomeActivity>()
                                openPushed()
                                finish()
                            },1500)
                        }else{
                            //跳转到主页
                            startActivity<HomeActivity>()
                            openPushed()
                            finish()
                        }

                    })
        }
    }



    /**
     * A push tapped while the app was closed names its screen and extras here (PushAgentManager,
     * UmengPushActivity); it opens over the home screen. Only the screens a push opens are taken,
     * as any app may start this launcher screen with these extras.
     */
    private fun openPushed() {
        // A missing extra, or one that is not a Class, ends here with nothing opened.
        val pushed = intent.getSerializableExtra(Constants.INTENT_PUSH_ACTIVITY) as? Class<*> ?: return
        if (pushed != BrowserActivity::class.java && pushed != LoginActivity::class.java) return
        // A push with no bundle still opens the screen, with an empty Bundle as its extras.
        startActivity(Intent(this, pushed).putExtras(intent.getBundleExtra(Constants.INTENT_PUSH_BUNDLE) ?: Bundle()))
    }
}
