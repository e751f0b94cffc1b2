/*
 * Applies a freshly loaded child list to the fragment. It replaces mChildreList, shows the child
 * tab bar only when there are two or more children, and rebuilds one custom tab per child. The
 * selected index is resolved from mChildrenId, and mChildrenId is then re-synced to the chosen
 * child. The matching tab is selected after a 100 ms delay, and the page content is shown.
 */
package com.brivoro.data.ui.fragment

import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.utils.extension.setValue
import io.reactivex.functions.Consumer

internal class ChildrenListConsumer(private val fragment:HomeworkFragment) : Consumer<List<ChildrenInfo>> {

    override fun accept(list: List<ChildrenInfo>) {
        fragment.isLoadData = false
        // isNotEmpty is already implied by size>1, so one child or none hides the bar.
        if (list.isNotEmpty() && list.size>1){
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.VISIBLE
        }else{
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.GONE
        }

        fragment.mChildreList.clear()
        fragment.mChildreList.addAll(list)
        // Two or fewer tabs share the bar's width; three or more scroll.
        if (fragment.mChildreList.size<=2){
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).tabMode = TabLayout.MODE_FIXED
        }else {
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).tabMode = TabLayout.MODE_SCROLLABLE
        }
        var item = 0
        for (childItem in fragment.mChildreList){
            val tmpId = fragment.mChildrenId
            val tempChildId = childItem.childrenId
            // A null mChildrenId never matches. With no match, mCurrentChilderItem keeps its
            // previous index while it is within the list; otherwise the first child is used.
            if (tmpId != null && tmpId == tempChildId){
                fragment.mCurrentChilderItem = item
                break
            }
            item++
        }
        // Example: a kept index of 4 with a new three-child list and no id match falls back to 0.
        val currentIndex = if (fragment.mCurrentChilderItem < fragment.mChildreList.size) fragment.mCurrentChilderItem else 0
        fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).removeAllTabs()

        var tabItem = 0
        for (childItem in fragment.mChildreList){
            val tab = fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).newTab()
            val itemView = LayoutInflater.from(fragment.mActivity).inflate(R.layout.item_tablayout, null)
            val tabName = itemView.findViewById<TextView>(R.id.tv_child_name)
            tabName.setValue(childItem.realName)
            tab.customView = itemView
            // Adding with false leaves selection to the delayed post below.
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).addTab(tab, false)

            // Syncs mChildrenId to the child at the kept index.
            if (tabItem == currentIndex){
                fragment.mChildrenId = childItem.childrenId
            }
            tabItem++
        }
        fragment.mCurrentChilderItem = currentIndex
        // The posted block reads mCurrentChilderItem when it runs, 100 ms later, and ?. skips the
        // select when getTabAt finds no tab at that index.
        fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).postDelayed({
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).getTabAt(fragment.mCurrentChilderItem)?.select()
        }, 100)
        fragment.pageManager?.showContent()

    }
}
