package com.brivoro.data.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Weak registry of the live activities, looked up by class.
 */
object ActivityStack {

    private val activities = mutableListOf<WeakReference<Activity>>()

    @JvmStatic
    fun add(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() == activity }
        activities.add(WeakReference(activity))
    }

    /**
     * The last added live activity of that class, or null.
     */
    @JvmStatic
    fun getActivity(cls: Class<*>): Activity? =
        activities.mapNotNull { it.get() }.lastOrNull { it.javaClass == cls && !it.isFinishing && !it.isDestroyed }
}
