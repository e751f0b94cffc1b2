/*
 * A menu entry holding an action id, an optional icon resource, a title resource id and a
 * visibility flag the menu adapter filters on.
 */
package com.brivoro.data.utils.menu

class PopupMenuItem {

    var actionId: Int = 0
    var icon: Int? = null
    var title: Int = 0
    var isVisible = true

    constructor(actionId: Int, icon: Int?, title: Int, isVisible: Boolean = true) {
        this.actionId = actionId
        this.icon = icon
        this.title = title
        this.isVisible = isVisible
    }
}
