/*
 * Pager adapter over a fragment list that can be swapped at runtime. getItemPosition always
 * returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild every page
 * from the current list.
 */
package com.brivoro.data.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class FragmentAdapter : FragmentStatePagerAdapter {
    private lateinit var mFragmentList: List<Fragment>
    var fragmentManager: FragmentManager

    constructor(fragmentManager: FragmentManager) : super(fragmentManager) {
        this.fragmentManager = fragmentManager
    }

    constructor(fragmentManager: FragmentManager, fragments: List<Fragment>) : this(fragmentManager) {
        this.mFragmentList = fragments
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        // Returns 0 when the list has not been set yet, which happens after the single-argument
        // constructor.
        return if (this::mFragmentList.isInitialized) mFragmentList.size else 0
    }


    fun setFragments(fragments: List<Fragment>) {
        // Old fragments are removed, and the removal is executed immediately before the swap, so
        // the pager cannot restore stale instances. commitAllowingStateLoss also allows this after
        // state was saved.
        if (this::mFragmentList.isInitialized) {
            val ft = fragmentManager.beginTransaction()
            for (f in this.mFragmentList) {
                ft.remove(f)
            }
            ft.commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        }
        this.mFragmentList = fragments
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
