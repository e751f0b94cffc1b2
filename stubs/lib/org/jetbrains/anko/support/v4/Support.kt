// Stand-in for Anko 0.10 support-v4 commons (Fragment.startActivity, Fragment.ctx): no Anko artifact is served by any registry.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

val Fragment.ctx: Context
    get() = requireActivity()
