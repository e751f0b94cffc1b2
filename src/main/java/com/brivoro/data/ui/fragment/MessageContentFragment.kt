/*
 * Shows a paged list of messages inside MessageActivity and opens a tapped message in
 * BrowserActivity. The arguments choose the source: source 1 fetches one child's message list
 * through getMessageList, and anything else fetches the remind list. onViewCreated wires the
 * adapter, the load-more listener and MyPageManager, then starts the first load. Each later load
 * reads and updates the shared pageNum, and results are appended to messageData, the list the
 * adapter was built on. A MessageMarkEvent posted on the default EventBus redraws the matching
 * row, so the fragment registers in onViewCreated and unregisters in onDestroy.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Message
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.activity.MessageActivity
import com.brivoro.data.ui.adapter.MessageAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.events.MessageMarkEvent
import com.brivoro.data.widget.DividerItemDecoration

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_message_content.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.fragment_message_content)
class MessageContentFragment : BaseFragment<MessageActivity>() {
    /**
     * Null when no arguments were set; any value other than 1 selects the remind list in loadData.
     */
    private var messageSource: Int? = null
    private var childId: String? = null
    private var messageAdapter: MessageAdapter? = null
    /**
     * Backing list handed to MessageAdapter; loads append to it and item clicks index into it by
     * adapter position, so the two must stay in step.
     */
    private var messageData: MutableList<Message> = ArrayList()
    /**
     * One-based page asked for by the next loadData call; load-more raises it first and a failed
     * later page lowers it back.
     */
    var pageNum: Int = 1
    var pagerManager: MyPageManager? = null

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // getInt on a present bundle returns 0 for a missing key, so only the factory's explicit 1
        // picks the child list.
        messageSource = args?.getInt("intent_msg_source")
        childId = args?.getString("intent_msg_child_id")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard keeps a recreated view from registering the same instance twice, since
        // EventBus rejects a second registration while the fragment stays alive.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        messageAdapter = MessageAdapter(messageData)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = messageAdapter
        recycler_view.addItemDecoration(DividerItemDecoration(context!!, 0f, 0f, 10f, 0f, R.color.gray_f7))
        messageAdapter?.apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    i: Int
                ) {
                    val message = messageData[i]
                    // Only notifyType 2 with contentType 4 opens nothing; every other combination
                    // passes the message to BrowserActivity under intent_web_message.
                    if (message.notifyType == 1 || message.notifyType == 2) {
                        if (message.notifyType == 2 && message.contentType == 4) {
                            // nothing is opened for this message type
                        } else if (message.contentType == 3) {
                            val intent = Intent(context, BrowserActivity::class.java)
                            intent.putExtra("intent_web_message", message)
                            context?.startActivity(intent)
                        } else {
                            val intent = Intent(context, BrowserActivity::class.java)
                            intent.putExtra("intent_web_message", message)
                            context?.startActivity(intent)
                        }
                    } else {
                        val intent = Intent(context, BrowserActivity::class.java)
                        intent.putExtra("intent_web_message", message)
                        context?.startActivity(intent)
                    }
                }
            })
        }

        // Pull-to-refresh is switched off, so only load-more drives paging from the layout.
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Clearing before the load keeps page 1 from being appended after the old rows.
                messageAdapter?.data?.clear()
                loadData()

            }

        })

        // Both retry and a tap on the empty view reload with the current pageNum rather than
        // resetting it.
        pagerManager = MyPageManager.init(smartRefreshLayout, true, object : MyPageListener() {
            override fun onReallyRetry() {
                loadData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                loadData()
            }
        })

        loadData()


    }

    private fun loadData() {
        if (messageSource != null && messageSource == 1) {
            ApiClient.instance.userService.getMessageList(childId ?: "", pageNum.toString())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                    { messageList ->
                        if (pageNum == 1 && messageList.isEmpty()) {
                            // An empty page 1 means there are no messages at all; an empty later
                            // page still reaches setAfficheMessageList so load-more can finish
                            // with no more data.
                            pagerManager?.showEmpty()
                        } else {
                            pagerManager?.showContent()
                            setAfficheMessageList(messageList)
                        }
                    },
                    { e ->
                        val failedPage = pageNum
                        // Rolling back keeps the failed page requestable: if page 3 fails, pageNum
                        // returns to 2 and the next load-more asks for 3 again.
                        if (failedPage > 1) {
                            pageNum--
                            smartRefreshLayout.finishLoadMore(false)
                        }
                        // failedPage is captured before the rollback, so both handler callbacks
                        // still know whether the first page failed and should show the empty view.
                        ResponseHandler.handle(activity!!, {
                            if (failedPage == 1) {
                                pagerManager?.showEmpty()
                            }
                            e
                        }, {
                            if (failedPage == 1) {
                                pagerManager?.showEmpty()
                            }
                        })
                    })
        } else {
            // Same flow as the child list, without the child id.
            ApiClient.instance.userService.getRemindMessageList(pageNum.toString())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                    { messageList ->
                        if (pageNum == 1 && messageList.isEmpty()) {
                            pagerManager?.showEmpty()
                        } else {
                            pagerManager?.showContent()
                            setNoticeMessageList(messageList)
                        }
                    },
                    { e ->
                        val failedPage = pageNum
                        if (failedPage > 1) {
                            pageNum--
                            smartRefreshLayout.finishLoadMore(false)
                        }
                        ResponseHandler.handle(activity!!, {
                            if (failedPage == 1) {
                                pagerManager?.showEmpty()
                            }
                            e
                        }, {
                            if (failedPage == 1) {
                                pagerManager?.showEmpty()
                            }
                        })
                    })
        }
    }

    @Subscribe
    fun onEvent(event: MessageMarkEvent) {
        // Delegates to the adapter to redraw the row for the marked message.
        messageAdapter?.notifyDataSetChangedByMessage(event.message)
    }

    private fun setAfficheMessageList(messageList: List<Message>?) {
        // Finishes load-more after 1500 ms as a success, and flags no more data when the page is
        // shorter than AppBuildConfig.PAGE_SIZE, so only a full page keeps load-more enabled.
        smartRefreshLayout.finishLoadMore(1500, true, (messageList?.size ?: 0) < AppBuildConfig.PAGE_SIZE)
        messageData.addAll(messageList!!)
        messageAdapter?.notifyDataSetChanged()
    }

    private fun setNoticeMessageList(messageList: List<Message>?) {
        // Same completion and append as setAfficheMessageList, for the remind list.
        smartRefreshLayout.finishLoadMore(1500, true, (messageList?.size ?: 0) < AppBuildConfig.PAGE_SIZE)
        messageData.addAll(messageList!!)
        messageAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated so the destroyed fragment receives no
        // further events.
        EventBus.getDefault().unregister(this);
    }

    companion object {
        /**
         * The message list (source 1) of one child.
         */
        fun setMessageFragment(childrenId: Long): MessageContentFragment {
            val fragment = MessageContentFragment()
            val args = Bundle()
            // Source 1 routes loadData to getMessageList, which is sent the child id as a string.
            args.putInt("intent_msg_source", 1)
            args.putString("intent_msg_child_id", childrenId.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
