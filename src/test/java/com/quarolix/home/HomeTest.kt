package com.quarolix.home

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quarolix.home.ui.HomeFragment
import com.quarolix.home.ui.adapter.HomeSubAdapter
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /** H1: the home tab lists people of the other sex from the server, a page per tab; "new people" shows the newest first. */
    @Test
    fun h1_homeListByTab() {
        Backend.storedSession("13800000201", 1, "Ian")
        Backend.registeredUser("13800000202", 2, "Newest")
        mainScreen().use { main ->
            val activity = main.get()
            val home = activity.fragments[0] as HomeFragment
            fun rows(page: Int) = (home.childFragmentManager.findFragmentByTag("f$page")?.view
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? HomeSubAdapter)?.data.orEmpty()
            fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

            waitUntil("the recommended page") { frames(); rows(0).isNotEmpty() }
            assertTrue(rows(0).all { it.sex == 2 && it.nickname != "Ian" })
            home.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
            waitUntil("the new people page") { frames(); rows(2).isNotEmpty() }
            assertEquals("Newest", rows(2).first().nickname)
        }
    }
}
