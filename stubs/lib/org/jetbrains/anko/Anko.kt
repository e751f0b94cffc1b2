// Stand-in for Anko 0.10 commons (startActivity, toast, audioManager, textColor, backgroundResource):
// no Anko artifact is served by any registry.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

val Context.audioManager: AudioManager
    get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

/**
 * Anko makes reading this property a compile-time error; in this stub the read compiles and throws
 * at run time.
 */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("write-only")
    set(v) = setBackgroundResource(v)
