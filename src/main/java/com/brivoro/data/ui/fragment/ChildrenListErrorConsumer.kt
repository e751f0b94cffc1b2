/*
 * Handles a failed child-list load by clearing the loading flag and passing two lambdas to
 * ResponseHandler.handle, both of which hide the child tab bar.
 */
package com.brivoro.data.ui.fragment

import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import io.reactivex.functions.Consumer

internal class ChildrenListErrorConsumer(private val fragment: HomeworkFragment) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        fragment.isLoadData = false
        ResponseHandler.handle(fragment.activity!!, {
           // NoResultException and NullPointerException leave the page state as is, and any other
           // error shows the error page; the lambda returns e to the handler.
           when (e) {
               is NoResultException,is NullPointerException-> Unit
               else-> fragment.pageManager?.showError()
           }
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility =View.GONE
            e
        },{
            fragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility =View.GONE
            // Resets homework and plan state, clears the homework text, then reloads plans and
            // homework with child id 0.
            fragment.isHomework = 0
            fragment.list = 0
            fragment.str1 = ""
            fragment.str2 = ""
            fragment.view!!.findViewById<TextView>(R.id.tv_homework).text=""
            fragment.view!!.findViewById<TextView>(R.id.tv_homework).visibility =View.GONE
            fragment.getPlanByChildId(0)
            fragment.getHomework(0)
        })

    }
}
