/*
 * Validates an EditText when it loses focus and shows the result. A caller-supplied check decides
 * pass or fail and runs the matching callback. The optional status icon then switches between the
 * available and unavailable drawables, and a background switches between the normal and error
 * drawables. The addTextCheck overloads put that background on the EditText itself and reveal the
 * icon. The addTextCheckGroup overloads put it on a given ViewGroup instead, so an enclosing row
 * can be outlined. Each overload fills missing callbacks with empty lambdas and delegates to one
 * of two private check functions.
 */
package com.brivoro.data.utils.extension

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import com.brivoro.data.R

import org.jetbrains.anko.backgroundResource

/**
 * Assigns onFocusChangeListener, so it replaces any listener set earlier, and a later call
 * replaces this one. Nothing runs until focus leaves the field, so text typed while the field is
 * focused is not checked yet.
 */
private fun EditText.check(icon: ImageView?, checkAction: () -> Boolean, passAction: () -> Unit, unpassAction: () -> Unit) {
    onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            // The icon becomes visible on every blur, whatever the result. A null icon skips all
            // icon updates.
            icon?.visibility = View.VISIBLE
            if (checkAction() == true) {
                passAction()
                // Context.getDrawable exists from API 21; older releases fall back to
                // Resources.getDrawable.
                if (Build.VERSION.SDK_INT >= 21) {
                    icon?.setImageDrawable(context.getDrawable(R.drawable.ic_available))
                } else {
                    icon?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_available))
                }
                backgroundResource = R.drawable.drawable_edit
            } else {
                unpassAction()
                if (Build.VERSION.SDK_INT >= 21) {
                    icon?.setImageDrawable(context.getDrawable(R.drawable.ic_un_ic_available))
                } else {
                    icon?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_un_ic_available))
                }
                backgroundResource = R.drawable.drawable_bg_edit_error
            }
        }
    }

}

fun EditText.addTextCheck(icon: ImageView?, checkAction: () -> Boolean) {
    this.check(icon, checkAction, {}, {})
}

fun EditText.addTextCheck(icon: ImageView, checkAction: () -> Boolean, passAction: () -> Unit, unpassAction: () -> Unit) {
    this.check(icon, checkAction, passAction, unpassAction)
}

fun EditText.addTextCheck(icon: ImageView, checkAction: () -> Boolean, passAction: () -> Unit) {
    this.check(icon, checkAction, passAction) {}
}

private fun EditText.addTextCheck(checkAction: () -> Boolean, passAction: () -> Unit, unpassAction: () -> Unit) {
    this.check(null, checkAction, passAction, unpassAction)
}

/**
 * Works like the single-view check, except the normal or error background goes to viewGroup. The
 * icon's visibility is never changed here, so an icon that starts hidden stays hidden.
 */
private fun EditText.check(viewGroup: ViewGroup, icon: ImageView?, checkAction: () -> Boolean, passAction: () -> Unit, unpassAction: () -> Unit) {
    onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            if (checkAction() == true) {
                passAction()
                if (Build.VERSION.SDK_INT >= 21) {
                    icon?.setImageDrawable(context.getDrawable(R.drawable.ic_available))
                } else {
                    icon?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_available))
                }
                viewGroup.backgroundResource = R.drawable.drawable_edit
            } else {
                unpassAction()
                if (Build.VERSION.SDK_INT >= 21) {
                    icon?.setImageDrawable(context.getDrawable(R.drawable.ic_un_ic_available))
                } else {
                    icon?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_un_ic_available))
                }
                viewGroup.backgroundResource = R.drawable.drawable_bg_edit_error
            }
        }
    }

}

/**
 * Runs the check with no pass or fail callbacks, so only the icon and group background react.
 */
fun EditText.addTextCheckGroup(viewGroup: ViewGroup, icon: ImageView?, checkAction: () -> Boolean) {
    this.check(viewGroup = viewGroup, icon = icon, checkAction = checkAction, passAction = {}, unpassAction = {})
}

fun EditText.addTextCheckGroup(viewGroup: ViewGroup, icon: ImageView?, checkAction: () -> Boolean, passAction: () -> Unit, unpassAction: () -> Unit) {
    this.check(viewGroup, icon, checkAction, passAction, unpassAction)
}
