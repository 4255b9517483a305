/*
 * Opens the visitor screen. It marks the conversation with ID "access" as read, then observes the
 * view model's visitor list. When the loaded value has userType 2 or a vipLevel above zero, the
 * nav host moves to the visitor list fragment.
 */
package com.quarolix.message.ui.activity

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.quarolix.base.bean.user.VisitorList
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.VisitorViewModel

import kotlinx.android.synthetic.main.message_activity_visitors.*

class VisitorsActivity : MvvmActivity<VisitorViewModel>() {

    override fun getLayout(): Int {
        return R.layout.message_activity_visitors
    }

    override fun initEventAndData() {
        val c2C = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "access")
        c2C.setReadMessage(c2C.lastMsg, null)

        toolbar.setNavigationOnClickListener { finish() }
        mViewModel.visitorList.observe(this, Observer<VisitorList> {
            // Either condition is enough; for any other value the observer keeps listening and the
            // screen stays where it is.
            if (it.userType == 2 || it.vipLevel > 0) {
                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.visitorListFragment)
                // Observers are dropped after navigating so that later updates cannot trigger the
                // navigation a second time.
                mViewModel.visitorList.removeObservers(this)
            }
        })
    }

    override fun getViewModelClass(): Class<VisitorViewModel> {
        return VisitorViewModel::class.java
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, VisitorsActivity::class.java))
        }
    }

}
