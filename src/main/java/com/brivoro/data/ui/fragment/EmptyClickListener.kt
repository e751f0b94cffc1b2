/*
 * A shared click listener whose onClick does nothing.
 */
package com.brivoro.data.ui.fragment

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
