package com.quarolix.user

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.find.ui.activity.OtherFindActivity
import com.quarolix.order.list.OrderListActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.UserFragment
import com.quarolix.user.ui.activity.BlackListActivity
import com.quarolix.user.ui.activity.MyAttentionActivity
import com.quarolix.user.ui.activity.SettingsActivity
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserTest {
    /** U1: the "Me" tab opens its sub-screens, one tap at a time (a tap counts again once the tab is back in front). */
    @Test
    fun u1_meTabOpensItsScreens() {
        Backend.storedSession("13800000601", 2, "Una")
        mainScreen().use { main ->
            val activity = main.get()
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_user
            val me = activity.fragments[3] as UserFragment
            waitUntil("my profile") { me.mViewModel?.userDetail?.value != null }
            for ((button, screen) in listOf(R.id.btn1 to OtherFindActivity::class.java, R.id.follow to MyAttentionActivity::class.java,
                    R.id.nameList to BlackListActivity::class.java, R.id.btn9 to SettingsActivity::class.java,
                    R.id.myOrder to OrderListActivity::class.java)) {
                startedActivities(activity)
                me.requireView().findViewById<View>(button).performClick()
                me.requireView().findViewById<View>(R.id.btn1).performClick()  // a second tap before coming back is ignored
                var started = listOf<String>()
                waitUntil(screen.simpleName) { started = started + startedActivities(activity); started.isNotEmpty() }
                assertEquals(listOf(screen.name), started)
                main.pause().resume()
            }
        }
    }
}
