package com.brivoro.data.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.Constants
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.UserCenterChildrenInfo
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/** What the children and dashboard screen tests share. */
object ChildScreens {
    /** Every text under a view, each followed by "|". */
    fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + "|"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /** A child as the "我的" list holds it (the extra its rows hand on), for the logged-in parent. */
    fun listed(childId: Long): UserCenterChildrenInfo = ApiClient.getInstance().userService
            .getMyChildrenInfoListV2(UserManager.getUser()?.patriarchId)
            .compose(ResponseTransformer.handleResult()).blockingFirst().first { it.childrenId == childId }

    /** An exercise the child did some days ago, posted as a finished training posts it. */
    fun exercised(childId: Long, daysAgo: Int, ms: Long) {
        val day = SimpleDateFormat("yyyy-MM-dd 18:00:00").format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))
        val c = URL(BackendServer.get().baseUrl() + "v1/exercisePlan/completeChildrenExerciseResult").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty(BackendServer.TOKEN_HEADER, PreferencesManager.getString(Constants.SP_USER_TOKEN, ""))
        c.outputStream.use { it.write("""{"childrenId":$childId,"planId":1,"times":$ms,"createTime":"$day"}""".toByteArray()) }
        check(c.inputStream.reader().readText().contains("10000"))
    }
}
