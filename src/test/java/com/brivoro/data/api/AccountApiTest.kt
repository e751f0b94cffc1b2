/*
 * Checks that a token the backend refuses comes back from the Rx chain as an ApiException carrying
 * the digest-auth failure code. It then checks that passing that exception to
 * ResponseHandler.handle wipes the stored login. Before each test, AppBuildConfig.BASE_URL is
 * pointed at a freshly started BackendServer and ApiClient is initialised again, so the service
 * calls reach it.
 */
package com.brivoro.data.api

import android.app.Application
import backend.BackendServer
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.api.setting.ApiException
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.context.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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

    /**
     * Runs the block expecting it to throw. Blocking Rx calls rethrow errors as a
     * RuntimeException, wrapping checked ones, so the cause is returned when there is one and the
     * exception itself otherwise. A block that returns normally raises AssertionError, which is
     * not caught here and so fails the test.
     */
    private fun error(block: () -> Any): Throwable =
            try { block(); throw AssertionError("no error") } catch (e: RuntimeException) { e.cause ?: e }

    @Test
    fun refusedTokenClearsTheStoredLogin() {
        PreferencesManager.putBoolean("sp_user_islogin", true)
        PreferencesManager.putString("sp_user_token", "no-such-token")
        val ex = error {
            ApiClient.getInstance().userService.loginByToken()
                    .compose(ResponseTransformer.handleResult()).blockingFirst()
        }
        assertEquals(Code.CODE_DIGEST_AUTH_FAILED, (ex as ApiException).code)
        // handle is called directly with the unwrapped exception, so the test needs no
        // subscriber's error path.
        ResponseHandler.handle(app, ex)
        // Reading with default true makes this pass only if handle stored false, not merely left
        // the key unset.
        assertFalse(PreferencesManager.getBoolean("sp_user_islogin", true))
        assertEquals("", PreferencesManager.getString("sp_user_token"))
    }
}
