/*
 * Shows one child's homework in a pager. The child comes from the launching intent, and a page
 * manager switches between loading, content, error and empty views around a single homework
 * request. The response's semesterOverType decides whether one list page or two tabbed pages are
 * built. mFragments and mTitles are filled together in the success handler and read by
 * MyPagerAdapter, so they must be populated before the adapter is attached. Failures go to
 * ResponseHandler and show the error view, from which a retry fetches again.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.ui.fragment.HomeworkListFragment
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_homework_list.*

@LayoutResAnnation(R.layout.activity_homework_list)
class HomeworkActivity : BrivoroActivity() {
    // Pages and titles share indexes, so mTitles[i] names mFragments[i]. Both lists grow only in
    // getHomework's success handler.
    private val mFragments: ArrayList<Fragment> = ArrayList()
    private var mTitles: MutableList<String> = ArrayList()
    override fun attachRetrun(): Boolean {
        return false
    }

    private lateinit var mChildren : UserCenterChildrenInfo
    private var mPagerManger : MyPageManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the intent has no UserCenterChildrenInfo under intent_children,
        // because mChildren is non-null.
        mChildren = intent.getParcelableExtra<Parcelable>("intent_children") as UserCenterChildrenInfo
        title = String.format(getString(R.string.title_activity_homework_list), mChildren.realName)

        // Both retry paths show the loading view before fetching again, so the error or empty view
        // is replaced while the request runs.
        mPagerManger = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onReallyRetry() {
                mPagerManger?.showLoading()
                getHomework()
            }

            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                mPagerManger?.showLoading()
                getHomework()
            }
        })
        getHomework()
    }

    private fun getHomework() {
        // The request is tied to the activity lifecycle through bindToLifecycle, then passed
        // through ResponseTransformer and the shared schedulers before subscribing.
        ApiClient.instance.userService.getHomework(mChildren.childrenId)
            .compose(this.bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(Consumer { homework ->
                mPagerManger?.showContent()
                // Types 1 and 2 give one page, hide the tab strip and show the semester name in
                // tv_semester. Types 3 and 4 give two pages, the second titled winter or summer
                // holiday. Any other value adds no page.
                when (homework.semesterOverType) {
                    "1" -> {
                        val mUnOverFragment = HomeworkListFragment.setHomeworkListFragment(1,mChildren.childrenId,homework)
                        mTitles.add(homework.yearSemesterName.toString())
                        mFragments.add(mUnOverFragment)
                        tv_semester.text = homework.yearSemesterName

                        tab_layout.visibility = View.GONE
                        tv_semester.visibility = View.VISIBLE
                    }
                    "2" -> {
                        val mUnOverFragment = HomeworkListFragment.setHomeworkListFragment(1,mChildren.childrenId,homework)
                        mTitles.add(homework.yearSemesterName.toString())
                        mFragments.add(mUnOverFragment)
                        tv_semester.text = homework.yearSemesterName

                        tab_layout.visibility = View.GONE
                        tv_semester.visibility = View.VISIBLE
                    }
                    "3" -> {    //寒暑假 寒假
                        val mUnOverFragment = HomeworkListFragment.setHomeworkListFragment(1,mChildren.childrenId,homework)
                        // The second page is built from the same homework data with variant 2
                        // instead of 1.
                        val mOverFragment = HomeworkListFragment.setHomeworkListFragment(2,mChildren.childrenId,homework)
                        mTitles.add(homework.yearSemesterName.toString())
                        mTitles.add("寒假")
                        mFragments.add(mUnOverFragment)
                        mFragments.add(mOverFragment)
                    }
                    "4" -> {    //寒暑假 暑假
                        val mUnOverFragment = HomeworkListFragment.setHomeworkListFragment(1,mChildren.childrenId,homework)
                        val mOverFragment = HomeworkListFragment.setHomeworkListFragment(2,mChildren.childrenId,homework)

                        mTitles.add(homework.yearSemesterName.toString())
                        mTitles.add("暑假")
                        mFragments.add(mUnOverFragment)
                        mFragments.add(mOverFragment)
                    }
                }
                viewpager.adapter = MyPagerAdapter(supportFragmentManager)
                // This keeps every page except the visible one alive, so two pages give a limit of
                // 1. With zero or one page the value falls below 1, which ViewPager replaces with
                // its default.
                viewpager.offscreenPageLimit = mFragments.size - 1
                tab_layout.setViewPager(viewpager)
            }, Consumer { throwable ->
                ResponseHandler.handle(this@HomeworkActivity,throwable)
                mPagerManger?.showError()
            })
    }


    // Reads the shared lists on every call, so count, pages and titles stay aligned only while
    // both lists are filled together.
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }
    }
}
