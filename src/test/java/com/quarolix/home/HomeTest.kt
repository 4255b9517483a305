/*
 * Robolectric tests of the home tab's people list against a test backend: which users each tab
 * page lists, opening a profile from a row and following from there, and narrowing the list with
 * the filter screen. Users and their details are put on the server through Backend before
 * MainActivity is built, so the first loads already see them. Each page of the home ViewPager2 is
 * found by its fragment tag, and its rows are read from the HomeSubAdapter's data at each poll,
 * since the page reloads. Screens that the app starts, such as the profile or the filter, are
 * built by hand from the intent that the tap produced. Their results are fed back to the main
 * activity through the shadow.
 */
package com.quarolix.home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.home.ui.HomeFragment
import com.quarolix.home.ui.activity.FilterActivity
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.home.ui.adapter.HomeSubAdapter
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.submitPicker
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNumberPicker
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /** H1: the home tab lists people of the other sex from the server, a page per tab; "new people" shows the newest first. */
    @Test
    fun h1_homeListByTab() {
        // Ian is a man, so the list should hold only women.
        Backend.storedSession("13800000201", 1, "Ian")
        // Registered last, so she should head the new people page.
        Backend.registeredUser("13800000202", 2, "Newest")
        mainScreen().use { main ->
            val activity = main.get()
            val home = activity.fragments[0] as HomeFragment
            // Page fragments are tagged f followed by their page index; rows is empty while that
            // page has no view or adapter yet.
            fun rows(page: Int) = (home.childFragmentManager.findFragmentByTag("f$page")?.view
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? HomeSubAdapter)?.data.orEmpty()
            // Moves the main looper's clock 20 ms so that posted loads and their answers run.
            fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

            waitUntil("the recommended page") { frames(); rows(0).isNotEmpty() }
            // Every row must be of the other sex, and none may be the signed-in user.
            assertTrue(rows(0).all { it.sex == 2 && it.nickname != "Ian" })
            home.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
            waitUntil("the new people page") { frames(); rows(2).isNotEmpty() }
            assertEquals("Newest", rows(2).first().nickname)
        }
    }

    /** H4, H5: a row of the home list opens that person's profile from the server, her signature on it; following her there, and again to unfollow. */
    @Test
    fun h4_profileFromTheListAndFollow() {
        Backend.storedSession("13800000203", 1, "Jon")
        val (_, kim) = Backend.registeredUser("13800000204", 2, "Kim")
        // Sets Kim's sex, nickname and signature through the API as her own app would; the profile
        // must show the signature.
        Backend.api("/v1/member/userinformation", "access-token=$kim&sex=2&nickname=Kim&user_info=Hiking")
        mainScreen().use { main ->
            val home = main.get().fragments[0] as HomeFragment
            home.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2  // new people: Kim first
            val list = { home.childFragmentManager.findFragmentByTag("f2")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
            waitUntil("the new people page") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                // Lays the list out on a tall area, since only laid-out rows have view holders;
                // this polls until the first row exists.
                list()?.apply { measure(0, 0); layout(0, 0, 1080, 4000) }?.findViewHolderForAdapterPosition(0) != null
            }
            val app = RuntimeEnvironment.getApplication()
            startedActivities(main.get())
            list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // Skips any other started activities; first() throws if the tap started no
            // UserDetailActivity.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UserDetailActivity::class.java.name }

            Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().use { screen ->
                val profile = screen.get()
                val follow = profile.findViewById<TextView>(R.id.btnAttention)
                // The title turns into her nickname only once the profile has loaded from the
                // server.
                waitUntil("the profile") { profile.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title == "Kim" }
                assertEquals("Hiking", profile.findViewById<TextView>(R.id.signTV).text.toString())
                // The button starts out unfollowed; each later tap flips its text, which shows the
                // server's answer.
                assertEquals("关注Ta", follow.text)
                follow.performClick()
                waitUntil("following") { follow.text == "已关注" }
                Thread.sleep(HookViewClickUtil.MIN_CLICK_DELAY_TIME + 10L)  // the button takes one tap a second
                follow.performClick()
                waitUntil("not following") { follow.text == "关注Ta" }
            }
        }
    }

    /** H2: the filter screen's choice (men) reloads the home list with it. */
    @Test
    fun h2_filterTheList() {
        Backend.storedSession("13800000205", 1, "Lee")
        // A man other than the signed-in user, so a filter for men has someone to list.
        Backend.registeredUser("13800000206", 1, "Max2")
        val (_, ola) = Backend.registeredUser("13800000207", 2, "Ola45")
        // Her birth date is set to exactly 45 years before today, so her age falls in the last
        // range of the second filter.
        Backend.api("/v1/member/userinformation", "access-token=$ola&sex=2&nickname=Ola45&birth=${LocalDate.now().minusYears(45)}")
        mainScreen().use { main ->
            val activity = main.get()
            val home = activity.fragments[0] as HomeFragment
            fun rows() = (home.childFragmentManager.findFragmentByTag("f0")?.view
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? HomeSubAdapter)?.data.orEmpty()
            // Waits for the unfiltered list before filtering, so the later check sees a reload and
            // not the first load.
            waitUntil("the list") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rows().isNotEmpty() }
            home.requireView().findViewById<View>(R.id.btnFilter).performClick()
            // The filter screen is started for a result; its intent is kept to answer that same
            // request.
            val request = shadowOf(activity).nextStartedActivityForResult
            Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup().use { screen ->
                screen.get().findViewById<View>(R.id.radio1).performClick()  // men
                screen.get().findViewById<View>(R.id.btnSure).performClick()
                // Returns the filter's result intent to the main activity as RESULT_OK, as the
                // system would when the filter closes.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen.get()).resultIntent)
            }
            // Polls until every row is a man; rows().isNotEmpty() is needed because all() is true
            // on an empty list.
            waitUntil("men") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rows().isNotEmpty() && rows().all { it.sex == 1 } }
            // The signed-in user must not be listed even when the filter matches his own sex.
            assertTrue(rows().none { it.nickname == "Lee" })

            Thread.sleep(HookViewClickUtil.MIN_CLICK_DELAY_TIME + 10L)  // the button takes one tap a second
            home.requireView().findViewById<View>(R.id.btnFilter).performClick()  // women of 25 to "40+", the age picker's last entry
            val again = shadowOf(activity).nextStartedActivityForResult
            Robolectric.buildActivity(FilterActivity::class.java, again.intent).setup().use { screen ->
                screen.get().findViewById<View>(R.id.radio2).performClick()
                screen.get().findViewById<View>(R.id.age).performClick()
                // Collects every NumberPicker under a view, depth first, in child order.
                fun wheels(v: View): List<NumberPicker> = (v as? NumberPicker)?.let { listOf(it) }
                    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } }.orEmpty()
                // Destructuring takes the first two wheels, from and to, of the age dialog just
                // shown.
                val (from, to) = wheels(ShadowDialog.getLatestDialog().window!!.decorView)
                (Shadow.extract(from) as ShadowNumberPicker).onValueChangeListener.onValueChange(from, 0, 7)  // 25
                (Shadow.extract(to) as ShadowNumberPicker).onValueChangeListener.onValueChange(to, 0, 16)  // 40+
                // Confirms the age dialog, which writes the chosen range into the age field.
                submitPicker()
                assertEquals("25-40+", screen.get().findViewById<TextView>(R.id.age).text.toString())
                screen.get().findViewById<View>(R.id.btnSure).performClick()
                shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(screen.get()).resultIntent)
            }
            // Waits until the reloaded list includes Ola45, who is 45.
            waitUntil("a woman over forty") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rows().any { it.nickname == "Ola45" } }
        }
    }
}
