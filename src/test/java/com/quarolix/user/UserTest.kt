/*
 * Covers the Me tab and the settings reached without the Me tab helper. U1 builds the main screen
 * itself, selects the user tab and checks that each button starts exactly one activity. U7 starts
 * SettingsActivity directly and finds SetFragment inside the primary navigation fragment.
 * startedActivities is treated as returning what started since its last call, so a bare call first
 * discards earlier starts before each action.
 */
package com.quarolix.user

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.find.ui.activity.OtherFindActivity
import com.quarolix.order.list.OrderListActivity
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.UserFragment
import com.quarolix.user.ui.activity.BlackListActivity
import com.quarolix.user.ui.activity.MyAttentionActivity
import com.quarolix.user.ui.activity.SettingsActivity
import com.quarolix.user.ui.dialog.InvInputDialog
import com.quarolix.user.ui.fragment.SetFragment
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserTest {
    /** U1: the "Me" tab opens its sub-screens, one tap at a time (a tap counts again once the tab is back in front). */
    @Test
    fun u1_meTabOpensItsScreens() {
        Backend.storedSession("13800000601", 2, "UnaMe1")
        mainScreen().use { main ->
            val activity = main.get()
            // Setting selectedItemId switches the bottom navigation to the Me tab.
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_user
            // The Me fragment sits at index 3 of the activity's fragments, and the cast fails if
            // another one is there.
            val me = activity.fragments[3] as UserFragment
            // The profile must load before the buttons are tapped.
            waitUntil("my profile") { me.mViewModel?.userDetail?.value != null }
            for ((button, screen) in listOf(R.id.btn1 to OtherFindActivity::class.java, R.id.follow to MyAttentionActivity::class.java,
                    R.id.nameList to BlackListActivity::class.java, R.id.btn9 to SettingsActivity::class.java,
                    R.id.myOrder to OrderListActivity::class.java)) {
                // Discards earlier starts so only this button's starts are counted.
                startedActivities(activity)
                me.requireView().findViewById<View>(button).performClick()
                // btn1 starts OtherFindActivity, so any extra start would show up in the list as a
                // second entry.
                me.requireView().findViewById<View>(R.id.btn1).performClick()  // a second tap before coming back is ignored
                var started = listOf<String>()
                // Each call drains what has been started, so the results are accumulated across
                // polls until something appears.
                waitUntil(screen.simpleName) { started = started + startedActivities(activity); started.isNotEmpty() }
                // Exactly one activity started, the one paired with this button.
                assertEquals(listOf(screen.name), started)
                // Bringing the main screen back in front lets the next button's tap count again.
                main.pause().resume()
            }
        }
    }

    /** U7: in the settings an inviter code is checked by the server (it must name someone) and bound; logging out leads to login. */
    @Test
    fun u7_settingsInviterCodeAndLogout() {
        val (inviter, _) = Backend.registeredUser("13800000603", 1, "Ivo")
        Backend.storedSession("13800000602", 2, "VeraSet7")
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
        // Built directly from an intent, without the Me tab, with setup taking the activity
        // through create, start and resume.
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().use { screen ->
            val activity = screen.get()
            // Idling lets the navigation host fragment attach its first page.
            shadowOf(Looper.getMainLooper()).idle()
            // SetFragment lives in the primary navigation fragment's child manager, not the
            // activity's.
            val settings = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
                .filterIsInstance<SetFragment>().single()
            settings.requireView().findViewById<View>(R.id.btn9).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = settings.childFragmentManager.fragments.filterIsInstance<InvInputDialog>().single().requireView()
            // A code that names nobody on the server, which must be refused.
            dialog.findViewById<EditText>(R.id.textInputCode).setText("999999")
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            waitUntil("the refusal") { latestToastText() == "邀请码不存在" }
            // The same dialog is reused after the refusal, with the real inviter's code.
            dialog.findViewById<EditText>(R.id.textInputCode).setText(inviter)
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            waitUntil("the code bound") { settings.requireView().findViewById<TextView>(R.id.tv_inv_code).text == "已绑定邀请码($inviter)" }

            // Discards earlier starts so only what logout starts is checked.
            startedActivities(activity)
            settings.requireView().findViewById<View>(R.id.btnLogout).performClick()
            // Logout clears the stored uid synchronously, before any waiting.
            assertEquals("", UserUtil.getUid())
            // SplashActivity is the only activity started by the logout.
            assertEquals(listOf(SplashActivity::class.java.name), startedActivities(activity))
        }
    }
}
