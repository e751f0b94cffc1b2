/*
 * Holds one shared Retrofit setup for the app: the instance is created lazily through a holder
 * object, and init builds one OkHttp client and turns it into the service proxies. Inside init, a
 * preferences store is set up first, then an HTTP cache directory on external storage if storage
 * is mounted, then the timeouts, logging and MyInterceptor, and finally Retrofit with Jackson and
 * RxJava2 support. init must run before commonsService or userService is read, or the lateinit
 * fields throw.
 */
package com.brivoro.data.api

import android.content.Context
import android.os.Environment
import android.util.Log
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.api.setting.MyInterceptor
import com.brivoro.data.context.PreferencesManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

//Retrofit封装
class ApiClient private constructor(){

    private val TAG = ApiClient::class.java.simpleName

    companion object {
        /**
         * The holder object is loaded only on first access, so ApiClient is built once on that
         * first read of instance.
         */
        val instance: ApiClient by lazy { holder.INSTANCE }
        /**
         * The instance property already yields a JVM getter called getInstance, so this function
         * is renamed to instanceOf to avoid a signature clash; the same holds for the two getters
         * below.
         */
        @JvmName("instanceOf") fun getInstance() = instance
        //连接超时时间
        private var CONNECTION_TIME_OUT = if (AppBuildConfig.DEBUG) 60 else 60
        //读数据超时时间
        private var READ_TIME_OUT = if (AppBuildConfig.DEBUG) 60 else 60
        //写数据超时时间
        private var WRITE_TIME_OUT = if (AppBuildConfig.DEBUG) 60 else 60
        //缓存文件最大限制大小10M
        private var CACHE_SIZE = 10 * 1024 * 1024L
    }

    private object holder {
        val INSTANCE = ApiClient()
    }

    /**
     * Assigned only at the end of init; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commonsService: CommonsService

    lateinit var userService: UserService
    @JvmName("userServiceOf") fun getUserService() = userService
    @JvmName("commonsServiceOf") fun getCommonsService() = commonsService

    fun init(context: Context){

        PreferencesManager(context).setName("SP__NAME_USER").init()

        var cacheFile: File? = null;
        // When storage is not mounted, cacheFile stays null and the client below is built without
        // a disk cache.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheFile = File(
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + AppBuildConfig.BASE_DIRRECTORY + File.separator + "cache" + File.separator + "http");
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            Log.v(TAG, "file path " + cacheFile.getAbsolutePath());
        }

        //创建okhttp
        val mOkHttpClient = OkHttpClient().newBuilder()
                .connectTimeout(CONNECTION_TIME_OUT.toLong(), TimeUnit.SECONDS)
                //设置读超时时间
                .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                //设置写的超时时间
                .writeTimeout(WRITE_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor()
                        .setLevel(if (AppBuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(MyInterceptor())
        // Attaches a cache of CACHE_SIZE bytes, that is 10 × 1024 × 1024 = 10,485,760, only when a
        // directory was prepared above.
        cacheFile?.apply { mOkHttpClient.cache(Cache(this, CACHE_SIZE))}
        val okhttpClient = mOkHttpClient.build()
        // Relative endpoint paths such as v1/common/getHomeAd resolve against this base URL, which
        // Retrofit requires to end in a slash.
        val retrofit = Retrofit.Builder().baseUrl(AppBuildConfig.BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())//使用jackson解析json
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//增加rxjava2的支持
                .client(okhttpClient).build()
        Log.d(TAG, "init okhttpclient success")

        // Both proxies share the same OkHttp client, so they also share its timeouts, interceptors
        // and cache.
        commonsService = retrofit.create(CommonsService::class.java)
        userService = retrofit.create(UserService::class.java)
    }

}
