package com.brivoro.data.api

import android.app.Application
import backend.BackendServer
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.api.body.LoginBody
import com.brivoro.data.api.setting.ApiException
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.data.user.User
import com.brivoro.data.utils.MD5Digest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The account calls through ApiClient, as MyApplication initialises it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private lateinit var app: Application

    @Before
    fun pointAtBackend() {
        app = RuntimeEnvironment.getApplication()
        AppBuildConfig.BASE_URL = BackendServer.start()
        ApiClient.getInstance().init(app)
    }

    private fun login(password: String): User = ApiClient.getInstance().userService
            .login(LoginBody(userPhone = "13800138000", password = MD5Digest.encodeByMD5(password)))
            .compose(ResponseTransformer.handleResult()).blockingFirst()

    private fun error(block: () -> Any): Throwable =
            try { block(); throw AssertionError("no error") } catch (e: RuntimeException) { e.cause ?: e }

    @Test
    fun passwordLoginTokenThenTokenLoginReturnsTheSameUser() {
        val user = login("123456")
        PreferencesManager.putString("sp_user_token", user.oauthToken?.token)
        val again = ApiClient.getInstance().userService.loginByToken()
                .compose(ResponseTransformer.handleResult()).blockingFirst()
        assertEquals(user.userId, again.userId)
        assertEquals("13800138000", again.phoneNum)
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val ex = error { login("654321") }
        assertTrue(ex is NoResultException)
        ResponseHandler.handle(app, ex)
        assertEquals(ex.message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedTokenClearsTheStoredLogin() {
        PreferencesManager.putBoolean("sp_user_islogin", true)
        PreferencesManager.putString("sp_user_token", "no-such-token")
        val ex = error {
            ApiClient.getInstance().userService.loginByToken()
                    .compose(ResponseTransformer.handleResult()).blockingFirst()
        }
        assertEquals(Code.CODE_DIGEST_AUTH_FAILED, (ex as ApiException).code)
        ResponseHandler.handle(app, ex)
        assertFalse(PreferencesManager.getBoolean("sp_user_islogin", true))
        assertEquals("", PreferencesManager.getString("sp_user_token"))
    }
}
