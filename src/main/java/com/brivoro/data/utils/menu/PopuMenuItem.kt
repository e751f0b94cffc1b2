/*
 * Holds one menu entry: its action id, title, optional drawable icon and whether it is listed.
 */
package com.brivoro.data.utils.menu

import android.support.annotation.DrawableRes

class PopuMenuItem(actionId: Int, @DrawableRes icon: Int?, title: Int, isVisible: Boolean = true) {
    var actionId = actionId
    var title = title
    var icon = icon
    var isVisible = isVisible
}
