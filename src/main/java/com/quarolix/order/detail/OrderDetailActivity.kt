/*
 * Shows one order's details and keeps them current. The order id comes from the launching intent.
 * The view model reloads the order on resume, when a new intent arrives and when a matching IM
 * push comes in. initEventAndData registers a TUIKit listener that keeps only one-to-one custom
 * messages of subtype 4 from sender "dingdan" whose JSON "orderID" equals the shown id. onDestroy
 * removes that same listener. Navigating up is handed to the nav host fragment's controller.
 */
package com.quarolix.order.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.navigation.Navigation

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.bean.message.TimBaseMessage
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.order.R

import org.json.JSONObject

class OrderDetailActivity : MvvmActivity<OrderDetailViewModel>() {

    /**
     * Null when the activity is started without the extra; no reload happens then, and no push can
     * match because the parsed id is never null.
     */
    private var orderId: String? = null

    /**
     * Kept in a field so onDestroy removes the exact instance that was registered.
     */
    private var imEventListener: IMEventListener? = null

    override fun getLayout(): Int {
        return R.layout.order_activity_order_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
    }

    override fun initEventAndData() {
        orderId = intent.getStringExtra("orderId")
        imEventListener = object : IMEventListener() {
            // Any exception outside the inner JSON parse is caught by the outer catch and drops
            // the rest of this batch.
            override fun onNewMessages(msgs: MutableList<TIMMessage>?) {
                if (msgs == null || msgs.isEmpty()) return
                try {
                    for (msg in msgs) {
                        val conversation = msg.conversation
                        // Group and other non-C2C conversations are skipped.
                        if (conversation.type != TIMConversationType.C2C) {
                            continue
                        }
                        val messageInfoList = MessageInfoUtil.TIMMessage2MessageInfo(msg, false)
                        if (messageInfoList != null) {
                            for (messageInfo in messageInfoList) {
                                // 128: custom message, 4: order update
                                if (messageInfo.msgType == 128) {
                                    val element = messageInfo.element
                                    val message = TimBaseMessage.convert2CustomMessage(element)
                                    if (message != null && message.msgType == 4 && element is TIMCustomElem) {
                                        val data = element.data
                                        // Decoded with the platform default charset. Bad JSON or a
                                        // missing "orderID" skips only this message, not the rest
                                        // of this batch.
                                        val id = try {
                                            val json = JSONObject(String(data))
                                            json.getString("orderID")
                                        } catch (e: Exception) {
                                            continue
                                        }
                                        val fromUser = messageInfo.fromUser
                                        // Both checks must hold: a push for order "A" while order
                                        // "B" is shown is ignored.
                                        if (fromUser == "dingdan" && id == orderId) {
                                            // The qualified this is needed because a plain this
                                            // would refer to the anonymous listener.
                                            mViewModel.getOrderDetail(id, this@OrderDetailActivity)
                                        }
                                    }
                                }
                            }
                        }

                    }

                } catch (e: Exception) {
                    // malformed messages are ignored
                }
            }
        }
        TUIKit.addIMEventListener(imEventListener)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets later reads of intent see the new extras.
        setIntent(intent)
        // A new intent without the extra clears orderId, which stops later reloads on resume and
        // on pushes.
        orderId = intent?.getStringExtra("orderId")
        orderId?.let { mViewModel.getOrderDetail(it, this) }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        return navController.navigateUp()
    }


    override fun getViewModelClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns to the foreground, including the first show after
        // creation.
        orderId?.let {
            mViewModel.getOrderDetail(it, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TUIKit.removeIMEventListener(imEventListener)
    }

    companion object {
        /**
         * A null orderId is stored as is, so getStringExtra later returns null.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }
}
