/*
 * Shows the user's orders in five tabs, each backed by an OrderListFragment built from its tab
 * title. On start it posts to the "newOrderRead" bus key and reads the stored user's sex to pick
 * the second label. It then wires the fragments into viewPager and the labels into tabLayout, and
 * appends the known city to the toolbar title. It also listens on "callReject" and offers to open
 * a chat with the posted string.
 */
package com.quarolix.order.list

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.quarolix.base.BaseApplication
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.order.R
import kotlinx.android.synthetic.main.order_activity_order_list.*

class OrderListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderListActivity::class.java))
        }
    }

    override fun getLayout(): Int {
        return R.layout.order_activity_order_list
    }

    override fun initEventAndData() {
        // This runs first, so "newOrderRead" listeners are notified every time this screen
        // initialises.
        LiveDataBus.get("newOrderRead").post(true)

        toolbar.setNavigationOnClickListener { finishAfterTransition() }

        // If the database, dao or stored user is missing, the chain yields null; null is not 2, so
        // the second label falls back to "已发布".
        val sex = XDatabase.getAppDataBase(this)?.userDao()?.one()?.sex
        val ss= arrayOf("全部", if (sex == 2) "已报名" else "已发布", "进行中", "已完成", "已取消")
        val list = ArrayList<Fragment>().apply {
            // All five fragments are created up front in the same order as ss, each with 0 as its
            // second argument.
            for (s in ss) add(OrderListFragment.newInstance(s, 0))
        }
        viewPager.adapter=object :FragmentStateAdapter(this){
            override fun getItemCount(): Int {
                return list.size
            }

            // The pre-built instance at index p is returned rather than a new one, so pager
            // position p matches ss[p].
            override fun createFragment(p: Int): Fragment {
                return list[p]
            }
        }

        tabLayout.setSelectedTabIndicatorColor(SkinManager.getInstance().getColor(R.color.colorAccent))

        // Passing ss labels the tabs in the same order as the fragments in list.
        tabLayout.setupWithViewPager(viewPager,ss)


        // This runs only when a location is set, and "市" is stripped from the city: a title T with
        // city "广州市" becomes "T(广州)".
        BaseApplication.locationArea?.let { toolbar.title = "${toolbar.title}(${it.city.replace("市", "")})" }

        // The observer is tied to this activity's lifecycle, and the posted string it is used as
        // the chat target.
        LiveDataBus.get<String>("callReject", String::class.java).observe(this, Observer {
            DialogUtil.showAlertDialog(this@OrderListActivity, "提示",
                    "她，还没有准备好，请稍后再拨！",
                    "稍后拨打", "联系她",
                    listener = DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // Only which == -666 does anything beyond dismissing; any other button
                        // just closes the dialog.
                        when(which){
                            // -666: confirm button code used by DialogUtil
                            -666 -> JumpUtil.jumpChatActivity(it,null)
                        }
                    })
        })
    }

}
