/*
 * Supplies a tab layout with a title plus selected and unselected icon resources, each returned
 * unchanged.
 */
package com.brivoro.data.entitiy

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title: String,var selectedIcon: Int,var unSelectedIcon: Int) :CustomTabEntity{
    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabTitle(): String {
        return title
    }
}
