/*
 * Sets up process-wide services when the app process starts. It keeps itself for instance(), then
 * initializes the API client, user manager, preferences, page-state layouts and database. After
 * those come analytics, share and push, and last the BLE library. UMConfigure.preInit always runs,
 * but share, full analytics and push start only when the run-first flag reads false.
 */
package com.brivoro.data

import android.graphics.Color
import android.support.multidex.MultiDexApplication

import cn.jiguang.share.android.api.JShareInterface

import com.meituan.android.walle.WalleChannelReader
import com.scwang.smartrefresh.header.WaveSwipeHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.brivoro.data.api.ApiClient
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.umeng.commonsdk.UMConfigure
import com.vise.baseble.ViseBle

class MyApplication : MultiDexApplication() {
    companion object {
        private var mApplication: MyApplication? = null
        /**
         * 获取应用实例
         *
         * @return MyApplication
         */
        fun instance(): MyApplication {
            // The !! throws if called before onCreate has stored the instance.
            return mApplication!!
        }

        /**
         * Runs once when the class is first initialized, before onCreate, so SmartRefreshLayouts
         * built later get this default header and footer.
         */
        init {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColors(Color.parseColor("#FFABA8A8"))//全局设置主题颜色
                WaveSwipeHeader(context)
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                val footer = ClassicsFooter(context)
                footer.setAccentColor(Color.parseColor("#999999"))
                footer.setTextSizeTitle(12f)
                footer
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Stored first so code in the init calls below can already reach instance().
        mApplication = this
        ApiClient.getInstance().init(this)
        UserManager.getInstance().init(this)
        //2，初始化 SharedPreferences
        PreferencesManager(this).init()
        //3,初始化loadsir
        MyPageManager.initWhenAppOnCreate(applicationContext, R.layout.layout_null_data, R.layout.layout_loading, R.layout.layout_error)
        //初始化greenDao
        DaoManager.getInstance()?.init(this)


        val first = PreferencesManager.getBoolean(Constants.SP_SETTINGS_RUNFIRST, true)
        // preInit runs on every start, with the channel name Walle reads from the installed
        // package.
        UMConfigure.preInit(this, getString(R.string.umeng_release_key), WalleChannelReader.getChannel(this))
        if (!first) {
            JShareInterface.setDebugMode(AppBuildConfig.DEBUG)
            JShareInterface.init(this)
            UMConfigure.init(this, getString(R.string.umeng_release_key), WalleChannelReader.getChannel(this),UMConfigure.DEVICE_TYPE_PHONE, getString(R.string.umeng_release_message_secret))
            PushAgentManager.getInstance(this).initialize()
        }
        // BLE settings: connect timeout 10 s, each operation 5 s, up to 3 retries of each 1 s
        // apart, at most 3 connections at once.
        ViseBle.config()
                .setScanTimeout(-1)
                .setConnectTimeout(10 * 1000)
                .setOperateTimeout(5 * 1000)
                .setConnectRetryCount(3)
                .setConnectRetryInterval(1000)
                .setOperateRetryCount(3)
                .setOperateRetryInterval(1000)
                .setMaxConnectCount(3)
        ViseBle.getInstance().init(this)
    }
}
