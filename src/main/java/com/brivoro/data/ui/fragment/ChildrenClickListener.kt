/*
 * Opens the plan picker for the child selected in the fragment's tabs, passing that child as the
 * "intent_children" extra; the work runs as the action given to checkLoginAndAction.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.view.View
import com.brivoro.data.ui.activity.PlanPickerActivity
import com.brivoro.data.utils.extension.checkLoginAndAction

internal class ChildrenClickListener(private val fragment: HomeworkFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.checkLoginAndAction {
            // Guards against an empty list or a stale index, such as index 3 after the list shrank
            // to two children.
            if (fragment.mChildreList.size == 0 || fragment.mCurrentChilderItem !in fragment.mChildreList.indices) {
                return@checkLoginAndAction
            }
            val intent = Intent(fragment.context, PlanPickerActivity::class.java)
            intent.putExtra("intent_children", fragment.mChildreList[fragment.mCurrentChilderItem])
            fragment.startActivity(intent)
        }

    }
}
