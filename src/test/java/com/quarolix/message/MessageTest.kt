package com.quarolix.message

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTest {
    /** M1: a received message shows in the private conversation list with its unread count; "all read" clears it; a tap opens the chat. */
    @Test
    fun m1_conversationListMarkAllReadAndOpen() {
        val (peer, _) = Backend.registeredUser("13800000402", 1, "Ned")
        val me = Backend.storedSession("13800000401", 2, "Meg")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mainScreen().use { main ->
            val activity = main.get()
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, peer,
                TIMMessage().apply { addElement(TIMTextElem().apply { text = "hello Meg" }) })
            val navView = activity.findViewById<BottomNavigationView>(R.id.navView)
            navView.selectedItemId = R.id.navigation_message
            val list = { activity.fragments[2].requireView().findViewById<RecyclerView>(R.id.conversation_chat_list) }
            fun row() = list().findViewHolderForAdapterPosition(0)?.itemView
            waitUntil("the conversation") { list().measure(0, 0); list().layout(0, 0, 1080, 1920); row() != null }
            assertEquals("1", row()!!.findViewById<TextView>(R.id.conversation_unread).text.toString())
            assertEquals(1, navView.getBadge(R.id.navigation_message)?.number)

            activity.fragments[2].requireView().findViewById<View>(R.id.allRead).performClick()
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the prompt") { prompt() != null }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("the badge gone") { navView.getBadge(R.id.navigation_message) == null }
            assertEquals(0L, TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).unreadMessageNum)

            startedActivities(activity)
            row()!!.performClick()
            waitUntil("the chat") { TimChatActivity::class.java.name in startedActivities(activity) }
        }
    }
}
