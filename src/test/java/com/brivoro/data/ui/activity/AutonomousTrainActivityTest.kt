/*
 * Walks from HomeActivity's homework page to AutonomousTrainActivity for child 12. It then checks
 * that each of the three mode entries forwards the same child id. Finally, posting event 31 for
 * that child must close the screen. Screens.next returns the intent the app started, and
 * Screens.open builds the screen from it, so the id is checked once on the way in and once for
 * each way out.
 */
package com.brivoro.data.ui.activity

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.fragment.HomeworkFragment
import com.brivoro.data.utils.events.UICallbackEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The autonomous-training modes, from the homework tab's card of a child who has chosen nothing yet. */
@RunWith(RobolectricTestRunner::class)
class AutonomousTrainActivityTest {
    @Test
    fun homeworkCardOpensTheThreeModesForTheChildAndEvent31ClosesThem() {
        BackendServer.stop() // a fresh seed: child 12 has chosen nothing yet
        TestApp.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestApp.idle()
        // Page 1 of the home pager holds the homework fragment. The idle that follows lets it load
        // its children before its tabs are used.
        home.findViewById<ViewPager>(R.id.content_viewpager).currentItem = 1
        TestApp.idle()
        val homework = home.supportFragmentManager.fragments.first { it is HomeworkFragment }.view!!
        // Tab 1 of the child tabs is the child whose id 12 is asserted below, so picking another
        // tab changes every expected id.
        homework.findViewById<TabLayout>(R.id.tabLayout_child).getTabAt(1)!!.select()
        TestApp.idle()
        homework.findViewById<View>(R.id.autonomous_train).performClick()
        val intent = Screens.next(AutonomousTrainActivity::class.java)
        assertEquals(12L, intent.getLongExtra("intent_children_id", 0))

        val modes = Screens.open(AutonomousTrainActivity::class.java, intent)
        // The teacher-recommended entry is visible for this child, which the loop below relies on
        // when it taps it.
        assertEquals(View.VISIBLE, modes.findViewById<View>(R.id.ll_teacher).visibility)
        for ((entry, screen) in listOf(R.id.ll_self_exercise to SelfExerciseActivity::class.java,
                R.id.ll_teacher to TeacherRecommendActivity::class.java, R.id.ll_self_config to SelfConfigActivity::class.java)) {
            modes.findViewById<View>(entry).performClick()
            assertEquals(12L, Screens.next(screen).getLongExtra("intent_children_id", 0))
        }
        // A post made on the main thread reaches a main-thread or posting subscriber
        // synchronously, so isFinishing can be checked at once.
        EventBus.getDefault().post(UICallbackEvent(31, 12L))
        assertTrue(modes.isFinishing)
    }
}
