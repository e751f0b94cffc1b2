package com.brivoro.data

import android.app.ActivityThread
import android.os.Looper
import backend.BackendServer
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.user.User
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** What the tests share: the backend stand-in behind ApiClient, a logged-in parent, and letting the app's work finish. */
object TestApp {
    /** Starts the backend stand-in and points the app at it, as a second ApiClient.init allows. */
    fun backend(): BackendServer {
        // Screens of earlier tests live on, and the answers to what they sent last land on this test's main looper: let them
        // land (a refused token logs out their own context) before this test logs in.
        idle(2)
        // Their timers go on too (a 60 s SMS countdown, say): a tick that lands while Robolectric sets the next test up,
        // with no ActivityThread yet, lays a dead window out and fails that set-up. Rx work scheduled from here on is
        // dropped in that gap.
        RxJavaPlugins.setScheduleHandler { run -> Runnable { if (ActivityThread.currentActivityThread() != null) run.run() } }
        AppBuildConfig.BASE_URL = BackendServer.start()
        ApiClient.getInstance().init(RuntimeEnvironment.getApplication())
        return BackendServer.get()
    }

    /** Logs a seeded parent in by token, stored as LoginFragment stores a login. */
    fun login(phone: String = "13800138000"): User {
        val token = backend().login(phone)
        PreferencesManager.putString(Constants.SP_USER_TOKEN, token)
        PreferencesManager.putBoolean("sp_user_islogin", true)
        PreferencesManager.putBoolean(Constants.SP_SETTINGS_RUNFIRST, false)
        val user = ApiClient.getInstance().userService.loginByToken()
                .compose(ResponseTransformer.handleResult()).blockingFirst()
        UserManager.setUser(user)
        return user
    }

    /** Runs the main looper while the app's requests to the backend come back. */
    fun idle(rounds: Int = 5) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            Thread.sleep(100)
        }
    }
}
