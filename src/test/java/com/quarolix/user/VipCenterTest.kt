package com.quarolix.user

import android.view.View
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.test.Backend
import com.quarolix.user.ui.activity.BuyVipActivity
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipCenterTest {
    /** U14: a man's "会员中心" on the Me tab opens the VIP screen; its buy button opens the VIP web page with its offer. */
    @Test
    fun u14_vipCenter() {
        Backend.storedSession("13900000901", 1, "Vince")
        onMeTab { main, me ->
            me.requireView().findViewById<View>(R.id.joinService).performClick()
            opened(main.get(), BuyVipActivity::class.java).use { vip ->
                vip.get().findViewById<View>(R.id.buyVip).performClick()
                val page = nextStarted(vip.get())
                assertEquals(listOf(HtmlActivity::class.java.name, 3, true),
                    listOf(page.component?.className, page.getIntExtra("log", 0), page.getBooleanExtra("showVipPop", false)))
            }
        }
    }
}
