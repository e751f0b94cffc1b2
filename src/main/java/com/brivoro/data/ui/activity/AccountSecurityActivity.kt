/*
 * Shows the cached user's phone number and opens UserInfoEditActivity to change either the phone
 * number or the password. Both buttons start that one activity, told apart by the
 * intent_activity_start_mode extra and titled through intent_activity_title. Changes come back
 * over the default EventBus: while registered, a UserInfoChangedEvent whose code is START_PHONE
 * rewrites the shown number from its message.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Bundle

import com.brivoro.data.R
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.utils.events.UserInfoChangedEvent
import com.brivoro.data.utils.extension.setValue

import kotlinx.android.synthetic.main.activity_account_security.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 账户安全
 */
@LayoutResAnnation(R.layout.activity_account_security)
class AccountSecurityActivity : BrivoroActivity() {

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // This registration must pair with the unregister in onDestroy, because the bus keeps a
        // reference to this activity until then, and onEvent only fires while registered.
        EventBus.getDefault().register(this@AccountSecurityActivity)
        //更新显示手机号
        UserManager.user?.apply {
            // Skipped when no user is cached, leaving the layout's own text; the 3 and 8 arguments
            // match the ones in onEvent, so both paths format the number the same way.
            tv_phone.setValue( phoneNum, 3, 8)
        }
        //跳转修改手机号页
        rl_change_phone.setOnClickListener {
            val intent = Intent(this@AccountSecurityActivity, UserInfoEditActivity::class.java)
            intent.putExtra("intent_activity_start_mode", UserInfoEditActivity.START_PHONE)
            intent.putExtra(
                "intent_activity_title",
                resources.getString(R.string.user_intent_title_phone)
            )
            startActivity(intent)
        }
        //跳转修改密码页
        rl_change_password.setOnClickListener {
            val intent = Intent(this@AccountSecurityActivity, UserInfoEditActivity::class.java)
            intent.putExtra("intent_activity_start_mode", UserInfoEditActivity.START_PWD)
            intent.putExtra(
                "intent_activity_title",
                resources.getString(R.string.user_intent_title_pwd)
            )
            startActivity(intent)
        }
    }


    @Subscribe
    fun onEvent(event: UserInfoChangedEvent) {
        when (event.code) {
            // Only START_PHONE carries a new phone number, passed as a String in message; other
            // codes are ignored.
            UserInfoEditActivity.START_PHONE -> tv_phone.setValue( event.message as String, 3, 8)
            else -> {
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@AccountSecurityActivity)
    }
}
