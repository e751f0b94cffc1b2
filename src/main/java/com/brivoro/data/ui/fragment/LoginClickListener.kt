/*
 * On click, starts LoginActivity from the fragment held by the given SetNsphsViewLambda, with the
 * extra "login_" set to 1.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.view.View
import com.brivoro.data.ui.activity.LoginActivity

internal class LoginClickListener(private val owner: SetNsphsViewLambda) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(owner.fragment.context, LoginActivity::class.java)
        intent.putExtra("login_", 1)
        owner.fragment.startActivity(intent)
    }

}
