package com.brivoro.data.utils

import android.app.Activity
import java.util.Stack

/**
 * The app's stack of open activities (pushed in onCreate, popped in onDestroy), used to return
 * to the home screen or close the top screen.
 */
class ActivityManager private constructor() {

    private val activityStack = Stack<Activity>()

    fun pushActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Removes the activity from the stack and finishes it if it is still open.
     */
    fun popActivity(activity: Activity?) {
        if (activity != null) {
            activityStack.remove(activity)
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    fun popTopActivity() {
        if (activityStack.isNotEmpty()) {
            popActivity(activityStack.lastElement())
        }
    }

    /**
     * Finishes every activity above the home screen.
     */
    fun popHome() {
        while (activityStack.isNotEmpty() && !isHome(activityStack.lastElement())) {
            popActivity(activityStack.lastElement())
        }
    }

    fun HomeIsStart(): Boolean = activityStack.any { isHome(it) }

    // by name, so that utils does not depend on the ui package
    private fun isHome(activity: Activity) = activity.javaClass.name == HOME_ACTIVITY

    companion object {
        private const val HOME_ACTIVITY = "com.brivoro.data.ui.activity.HomeActivity"

        private val INSTANCE = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = INSTANCE
    }
}
