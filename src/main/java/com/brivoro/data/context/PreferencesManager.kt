/*
 * Keeps one SharedPreferences file and its Context in companion fields, so every caller shares the
 * same store. A caller builds an instance with a Context, may call setName, and then calls init();
 * after that the static getters and putters use that file. Before init, every get returns its
 * default or null and every put is dropped, because each call goes through the nullable
 * mPreferences.
 */
package com.brivoro.data.context

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.app.Fragment

/**
 * SharedPreferences wrapper. An instance chooses the file (setName, default "SP__NAME_USER") and
 * init() makes it the file that the static get/put calls read and write.
 */
class PreferencesManager(context: Context? = null) {

    private var name: String = "SP__NAME_USER"

    init {
        if (context != null) {
            // The application context is kept when there is one, so the shared field does not hold
            // the given Activity. A null context, such as a Fragment with no activity, leaves the
            // earlier context in place.
            mContext = context.applicationContext ?: context
        }
    }

    constructor(fragment: Fragment) : this(fragment.activity)

    fun setName(name: String): PreferencesManager {
        this.name = name
        return this
    }

    fun init(): PreferencesManager {
        mPreferences = mContext?.getSharedPreferences(name, Context.MODE_PRIVATE)
        return this
    }

    companion object {
        private var mContext: Context? = null
        private var mPreferences: SharedPreferences? = null

        fun getBoolean(key: String, default: Boolean): Boolean =
            mPreferences?.getBoolean(key, default) ?: default

        fun getString(key: String): String? = mPreferences?.getString(key, null)

        fun getString(key: String, default: String): String =
            mPreferences?.getString(key, default) ?: default

        fun getLong(key: String, default: Long): Long = mPreferences?.getLong(key, default) ?: default

        fun putString(key: String, value: String?) {
            mPreferences?.edit()?.putString(key, value)?.apply()
        }

        fun putBoolean(key: String, value: Boolean) {
            mPreferences?.edit()?.putBoolean(key, value)?.apply()
        }

        fun putLong(key: String, value: Long) {
            mPreferences?.edit()?.putLong(key, value)?.apply()
        }
    }
}
