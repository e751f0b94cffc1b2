/*
 * Shows one message page per child of the signed-in user, with a tab strip for switching between
 * them. onCreate reads the child id passed in the intent, sets up the tab listeners and calls
 * getChildrenList. That call fetches the children, rebuilds the tabs and the fragment list, then
 * puts MyPagerAdapter on the pager. Selecting a tab moves the pager, restyles the tab's custom
 * text view, records the chosen child id and posts two UICallbackEvent messages carrying it.
 * mFragment must be filled before the adapter is set, because the adapter reads it directly.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.ui.fragment.MessageContentFragment
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.setValue

import kotlinx.android.synthetic.main.activity_message.*

import org.greenrobot.eventbus.EventBus

@LayoutResAnnation(R.layout.activity_message)
class MessageActivity : BrivoroActivity() {

    /**
     * True while getChildList is in flight. Both the success and the error callback set it back to
     * false.
     */
    private var isLoadData: Boolean = false

    /**
     * Index of the current child in mChildrenList. Tab selection updates it, and a rebuild
     * restores it.
     */
    private var mCurrentChildrenItem: Int = 0

    private val mChildrenList = ArrayList<ChildrenInfo>()
    /**
     * One fragment per child, added in mChildrenList order, so a tab position, a pager position
     * and a list index all point to the same child.
     */
    private var mFragment = ArrayList<MessageContentFragment>()

    /**
     * Id of the selected child. It is sent with both UICallbackEvent posts.
     */
    var mChildrenId: Long? = 0L

    /**
     * Child id from the launching intent, or 0L when the extra is absent. The tab holding this id
     * gets selected after loading.
     */
    private var homeChildrenId: Long? = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeChildrenId = intent.getLongExtra("intent_children_id", 0L)


        // Restyles the tab's text view and records the chosen child. The listener added below only
        // moves the pager.
        tabLayout_child.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.item_child_tabLayout)?.isSelected = false
                tab.customView?.findViewById<TextView>(R.id.item_child_tabLayout)?.setTextColor(resources?.getColor(R.color.secondary_text)!!)
                tab.customView?.findViewById<TextView>(R.id.item_child_tabLayout)?.background = resources?.getDrawable(R.drawable.drawable_gray_stroke_20)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewpager_child.currentItem = tab.position
                tab.customView?.findViewById<TextView>(R.id.item_child_tabLayout)?.isSelected = true
                tab.customView?.findViewById<TextView>(R.id.item_child_tabLayout)?.setTextColor(resources?.getColor(R.color.white)!!)
                tab.customView?.findViewById<TextView>(R.id.item_child_tabLayout)?.background = resources?.getDrawable(R.drawable.drawable_green_solid_corners_20)
                // tab.position is a valid index here because tabs are added in the same order as
                // mChildrenList.
                mChildrenId = mChildrenList[tab.position].childrenId
                mCurrentChildrenItem = tab.position
                // Both events go to the default EventBus with the same child id, so subscribers
                // elsewhere can react to the change.
                EventBus.getDefault().post(UICallbackEvent(15, mChildrenId))
                EventBus.getDefault().post(UICallbackEvent(14, mChildrenId))
            }
        })
        tabLayout_child.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewpager_child.currentItem = tab.position
            }
        })

        getChildrenList()
    }

    /**
     * 获取学员列表
     */
    private fun getChildrenList() {
        // Returning early stops a second call from adding duplicate tabs while a request is still
        // pending.
        if (isLoadData) return
        isLoadData = true
        ApiClient.getInstance().userService.getChildList(UserManager.getUser()?.userId.toString())
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    isLoadData = false
                    // The tab strip is shown only for two or more children.
                    if (it.isNotEmpty() && it.size > 1) {
                        tabLayout_child.visibility = View.VISIBLE
                    } else {
                        tabLayout_child.visibility = View.GONE
                    }
                    mChildrenList.clear()
                    mChildrenList.addAll(it)
                    // Up to two tabs share the width. With three or more, the strip scrolls.
                    if (mChildrenList.size <= 2) {
                        tabLayout_child.tabMode = TabLayout.MODE_FIXED
                    } else {
                        tabLayout_child.tabMode = TabLayout.MODE_SCROLLABLE
                    }

                    // Finds mChildrenId in the new list. For example, ids [7, 9, 12] with
                    // mChildrenId 9 give index 1. If no match is found, the previous index is
                    // kept.
                    var pos = 0
                    for (child in mChildrenList) {
                        if (mChildrenId != null && mChildrenId == child.childrenId) {
                            mCurrentChildrenItem = pos
                            break
                        }
                        pos++
                    }

                    val tempItem = mCurrentChildrenItem

                    tabLayout_child.removeAllTabs()
                    var tempPos = 0
                    for (child in mChildrenList) {
                        val tab = tabLayout_child.newTab()
                        val view = LayoutInflater.from(this@MessageActivity).inflate(R.layout.item_tablayout, null)
                        val name = view.findViewById<TextView>(R.id.item_child_tabLayout)
                        name.setValue(child.realName)
                        tab.customView = view
                        // Passing false adds the tab without selecting it, so no selection
                        // callback runs while the strip is rebuilt.
                        tabLayout_child.addTab(tab, false)
                        // If mChildrenId was not found above, this resets it to the child at the
                        // remembered index.
                        if (tempPos == tempItem) {
                            mChildrenId = child.childrenId
                        }

                        mFragment.add(MessageContentFragment.setMessageFragment(child.childrenId))

                        // The position is copied into a val for the lambda. The 100 ms delay lets
                        // the adapter be set before the selection runs, and selecting fires both
                        // listeners. For example, homeChildrenId 12 as the third child selects tab
                        // 2.
                        if (child.childrenId == homeChildrenId) {
                            val index = tempPos
                            tabLayout_child.postDelayed({ tabLayout_child.getTabAt(index)?.select() }, 100)
                        }

                        tempPos++
                    }
                    mCurrentChildrenItem = tempItem
                    viewpager_child.adapter = MyPagerAdapter(supportFragmentManager)
                    // Keeps every page alive. With 3 fragments, the limit is 2.
                    viewpager_child.offscreenPageLimit = mFragment.size - 1
                }, {
                    isLoadData = false
                    // Both callbacks given to ResponseHandler.handle hide the tab strip when the
                    // request fails.
                    ResponseHandler.handle(this, {
                        tabLayout_child.visibility = View.GONE
                        it
                    }, { tabLayout_child.visibility = View.GONE })
                })
    }

    /**
     * Serves pages straight from mFragment by position, and its count is the list size.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragment[position]
        }

        override fun getCount(): Int {
            return mFragment.size
        }
    }
}
