/*
 * Opens PlanDetailsActivity with the extras the homework tab passes for child 11, combo 1 and
 * group 3. It checks the shown plan and its reviews, video playback, the start-training intent,
 * share text, the login redirect and writing a review through PlanReviewActivity. details either
 * logs in or only calls TestApp.backend, then drains pending work. text reads a TextView as a
 * String. Assertions cover both the screens and the records the server stores.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Plan details as the homework tab opens them, its action, share and reviews; writing a review. */
@RunWith(RobolectricTestRunner::class)
class PlanDetailsActivityTest {
    /** As HomeworkFragment opens a plan of child 11's combo. */
    private fun details(planId: Long, login: Boolean = true): PlanDetailsActivity {
        // The logged-out test passes login = false together with clearing sp_user_islogin, so
        // TestApp.login is skipped.
        if (login) TestApp.login() else TestApp.backend()
        val intent = Intent(Screens.app, PlanDetailsActivity::class.java).putExtra("intent_children_id", 11L)
                .putExtra("intent_plan_id", planId).putExtra("intent_combo_id", 1L).putExtra("intent_group_id", 3L)
        return Robolectric.buildActivity(PlanDetailsActivity::class.java, intent).setup().get().also { TestApp.idle() }
    }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsThePlanItsReviewsAndStartsTheComboTraining() {
        // Clearing the stored resources keeps the teaching video counted as not downloaded, which
        // the playback check below depends on.
        com.brivoro.data.greendao.DaoManager.getInstance()!!.daoSession!!.resourcesDao.deleteAll()
        val d = details(1)
        assertEquals("速度 | 原地高抬腿", text(d, R.id.tv_plan_name_type))
        assertEquals("6-12岁", text(d, R.id.tv_suitable_value))
        assertEquals("开始训练", text(d, R.id.tv_action_home))
        assertEquals("孩子很喜欢，每天都主动练。", d.findViewById<android.support.v7.widget.RecyclerView>(R.id.plan_review_recyclerView)
                .let { (it.adapter as com.brivoro.data.ui.adapter.PlanReviewAdapter).data[0].commentDetail })

        // Not downloaded, on mobile data: the teaching video streams once the parent agrees.
        val cover = d.findViewById<View>(R.id.ic_video)
        // The first tap only raises a confirmation, so the cover stays visible until "继续播放" is
        // chosen.
        cover.performClick()
        assertEquals(View.VISIBLE, cover.visibility)
        Screens.clickInDialog("继续播放")
        assertEquals(View.GONE, cover.visibility)

        d.findViewById<View>(R.id.tv_action_home).performClick()
        val train = Screens.next(HomeTrainActivity::class.java)
        // The training screen receives the plan id as an Int extra, while combo and group stay
        // Long. Reading a Long extra with getIntExtra would return the default 0.
        assertEquals(1, train.getIntExtra("intent_plan_id", 0))
        assertEquals(1L, train.getLongExtra("intent_combo_id", 0))
        assertEquals(3L, train.getLongExtra("intent_group_id", 0))
        // The group text "30次" travels to the training screen under HOME_TRAIN_GROUP.
        assertEquals("30次", train.getStringExtra("HOME_TRAIN_GROUP"))
    }

    @Test
    fun shareFetchesThePlansShareText() {
        val d = details(1)
        d.findViewById<View>(R.id.iv_share).performClick()
        TestApp.idle(2)
        assertEquals("一起来锻炼", d.shareTitle)
        // endsWith keeps the check independent of the server's host.
        assertTrue(d.shareUrl.endsWith("media/plan.html"))
    }

    @Test
    fun actionWithoutLoginGoesToLogin() {
        // With the stored flag false, the action treats the user as logged out.
        PreferencesManager.putBoolean("sp_user_islogin", false)
        val d = details(1, login = false)
        d.findViewById<View>(R.id.tv_action_home).performClick()
        Screens.next(LoginActivity::class.java)
        // The details screen finishes itself when it sends the user to login.
        assertTrue(d.isFinishing)
    }

    @Test
    fun aReviewIsSentForModeration() {
        val d = details(1)
        d.findViewById<View>(R.id.layout_plan_experience).performClick()
        val review = Screens.open(PlanReviewActivity::class.java)
        review.findViewById<EditText>(R.id.et_review).setText("每天坚持")
        // The counter follows the typed text: four characters give "已输入 4 字".
        assertEquals("已输入 4 字", text(review, R.id.tv_review_count))
        review.findViewById<View>(R.id.btn_submit).performClick()
        TestApp.idle()
        assertEquals("评论成功，等待审核...", ShadowToast.getTextOfLatestToast())
        assertTrue(review.isFinishing)
        // The review is stored with status "0", matching the "等待审核" toast, and childrenId 11 comes
        // from the details intent.
        assertTrue(BackendServer.get().state().path("comments").any {
            it.path("commentDetail").asText() == "每天坚持" && it.path("childrenId").asLong() == 11L && it.path("status").asText() == "0" })
    }

    @Test
    fun anEmptyReviewIsRefused() {
        details(1).findViewById<View>(R.id.layout_plan_experience).performClick()
        val review = Screens.open(PlanReviewActivity::class.java)
        review.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast())
        // An empty review is refused before any request, and the review screen stays open.
        assertTrue(!review.isFinishing)
    }
}
