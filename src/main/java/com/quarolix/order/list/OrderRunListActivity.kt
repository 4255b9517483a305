/*
 * Order list screen that posts true to the "newOrderRead" bus channel on setup, then sets its
 * toolbar title from the status extra.
 */
package com.quarolix.order.list

import android.content.Context
import android.content.Intent

import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.order.R

import kotlinx.android.synthetic.main.order_activity_order_run_list.*

class OrderRunListActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.order_activity_order_run_list
    }

    override fun initEventAndData() {

        // The post happens on every setup, before the title is chosen and whatever the status is.
        LiveDataBus.get("newOrderRead").post(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // A missing extra gives -1; it falls to the default title, as does any value other than
        // -2, -3 or -4.
        val status = intent.getIntExtra("status",-1)
        when (status) {
            -2 -> {
                toolbar.title = "邀约订单"
            }
            -3 -> {
                toolbar.title = "待选订单"
            }
            -4 -> {
                toolbar.title = "接单中心"
            }
            else -> {
                toolbar.title = "正在进行的约会"
            }
        }
    }

    companion object {
        /**
         * start passes no status, so this route always shows the default title.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderRunListActivity::class.java))
        }
    }
}
