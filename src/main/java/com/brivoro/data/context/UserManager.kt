/*
 * Keeps the signed-in user and the last known location in process-wide state, and saves the login
 * flag and tokens through PreferencesManager. init should run once with the application so the
 * named preferences store is set up before the companion functions read or write it. When the
 * saved flag is on, init builds a new User and copies the stored tokens onto its oauthToken.
 * setUser and logout write the flag and tokens, and getUser hides the in-memory user whenever the
 * flag is off.
 */
package com.brivoro.data.context

import com.brivoro.data.MyApplication
import com.brivoro.data.data.user.User
import com.tencent.map.geolocation.TencentLocation

/**
 *
 * user管理器
 */
class UserManager private constructor() {

    fun init(application: MyApplication) {
        app = application
        PreferencesManager(app).setName("SP__NAME_USER").init()
        if (PreferencesManager.getBoolean("sp_user_islogin", false)) {
            mUser = User()
            mUser?.also {
                it.oauthToken?.token = PreferencesManager.getString("sp_user_token")
                it.oauthToken?.refreshToken = PreferencesManager.getString("sp_user_refresh_token")
            }
        }
    }

    companion object {
        private lateinit var app: MyApplication
        private var mLocation: TencentLocation? = null

        /**
         * Starts as an empty User, but getUser returns null while the stored login flag is false,
         * so this default is not handed out to callers who are logged out.
         */
        private var mUser: User? = User()

        fun isLogin() = PreferencesManager.getBoolean("sp_user_islogin", false)
        /**
         * The JvmName renames avoid JVM signature clashes between each property getter and the
         * function of the same name. For example, val user would otherwise also compile to
         * getUser().
         */
        @get:JvmName("isLoginValue") val isLogin get() = isLogin()

        fun getUser(): User? {
            if (!isLogin()) {
                return null
            }
            return mUser
        }
        @get:JvmName("userValue") val user get() = getUser()

        fun setUser(user: User?) {
            // A null user is ignored and leaves the stored state unchanged.
            user?.let {
                PreferencesManager.putBoolean("sp_user_islogin", true)
                PreferencesManager.putString("sp_user_token", it.oauthToken?.token)
                PreferencesManager.putString("sp_user_refresh_token", it.oauthToken?.refreshToken)
                PreferencesManager.putString("sp_user_last_login_phone", it.phoneNum)
                PreferencesManager.putString("sp_user_last_login_head_portrait", it.avatarUrl)
                mUser = it
            }
        }

        /**
         * The last login phone and avatar stay in preferences after logout.
         */
        fun logout() {
            mUser = null
            PreferencesManager.putBoolean("sp_user_islogin", false)
            PreferencesManager.putString("sp_user_token", null)
            PreferencesManager.putString("sp_user_refresh_token", null)
        }

        fun getLocation(): TencentLocation? {
            return mLocation
        }
        @get:JvmName("locationValue") val location get() = getLocation()

        fun setLocation(location: TencentLocation?) {
            // The location is held only in memory and is never written to preferences.
            mLocation = location
        }

        val instance: UserManager by lazy {
            UserManager.holder.INSTANCE
        }
        @JvmName("instanceOf") fun getInstance() = instance
    }

    private object holder {
        val INSTANCE = UserManager()
    }
}
