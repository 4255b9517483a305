/*
 * Shows the messages of one one-to-one IM conversation as a list of system notifications. The
 * conversation ID arrives as an intent extra. initEventAndData marks the conversation read and
 * loads up to 100 messages, from the server when the IM SDK is connected or from local storage
 * otherwise. It hands them to setData, which builds the adapter. A listener registered during
 * setup adds new messages from the same sender to the top of the list until onDestroy removes it.
 */
package com.quarolix.message.ui.activity

import android.content.Context
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.message.R

import java.util.Date

import kotlinx.android.synthetic.main.message_activity_system.*

import org.json.JSONObject

class SystemMessageActivity : BaseActivity() {

    /**
     * Sender ID of the conversation, read from the intent; the event listener also uses it to pick
     * out new messages that belong to this screen.
     */
    private var conversionId: String? = null

    /**
     * Created only in setData, after a load succeeds; the listener checks isInitialized because
     * messages can arrive before that happens.
     */
    private lateinit var adapter: BaseQuickAdapter<TIMMessage, BaseViewHolder>

    companion object {
        @JvmStatic
        fun start(context: Context?, conversionId: String): Unit? {
            // Returns null without launching when there is no context, and Unit once the activity
            // has been started, so callers can tell the two cases apart.
            context ?: return null
            val intent = Intent(context, SystemMessageActivity::class.java)
            intent.putExtra("conversionId", conversionId)
            context.startActivity(intent)
            return Unit
        }
    }

    override fun getLayout(): Int {
        return R.layout.message_activity_system
    }

    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        conversionId = intent.getStringExtra("conversionId")
        val c2C = TIMManager.getInstance().getConversation(TIMConversationType.C2C, conversionId)
        // Marks everything up to the last message as read as soon as the screen opens, before the
        // list is loaded.
        c2C.setReadMessage(c2C.lastMsg, null)

        recyclerView.layoutManager = LinearLayoutManager(this)

        showLoading()
        // Both branches ask for 100 messages counted from lastMsg and handle the result the same
        // way; only the source of the messages differs.
        if (NetWorkUtils.sIMSDKConnected) {
            c2C.getMessage(100, c2C.lastMsg, object : TIMValueCallBack<MutableList<TIMMessage>> {
                override fun onSuccess(p0: MutableList<TIMMessage>?) {
                    hideLoading()
                    // lastMsg is put at position 0 of the returned list before display, the same
                    // position where the listener inserts new messages.
                    c2C.lastMsg?.let { p0?.add(0, it) }
                    setData(p0)
                }

                // On failure only the spinner is hidden; setData is not called, so no adapter is
                // attached.
                override fun onError(p0: Int, p1: String?) {
                    hideLoading()
                }
            })
        } else {
            c2C.getLocalMessage(100, c2C.lastMsg, object : TIMValueCallBack<MutableList<TIMMessage>> {
                override fun onSuccess(p0: MutableList<TIMMessage>?) {
                    hideLoading()
                    c2C.lastMsg?.let { p0?.add(0, it) }
                    setData(p0)
                }

                override fun onError(p0: Int, p1: String?) {
                    hideLoading()
                }
            })
        }

        btnClear.setOnClickListener {
            // Each message is first removed from local storage, and then the adapter is emptied so
            // that the empty view appears.
            adapter.data.forEach {
                it.remove()
            }
            adapter.setNewData(null)
        }

        // Registered after the load has been started; it stays active until onDestroy removes it.
        TUIKit.addIMEventListener(imEventListener)
    }

    /**
     * Builds a fresh adapter around the given list, which may be null, and makes the clear button
     * visible.
     */
    private fun setData(p0: MutableList<TIMMessage>?) {
        adapter = object : BaseQuickAdapter<TIMMessage, BaseViewHolder>(R.layout.message_item_system, p0) {
            override fun convert(helper: BaseViewHolder, item: TIMMessage) {
                try {
                    // The IM timestamp is in seconds, so it is multiplied by 1000 to get the
                    // milliseconds that Date expects.
                    val time = Date(item.timestamp() * 1000)
                    helper.setText(R.id.time, DateTimeUtil.getTimeFormatText(time))
                    val cell = item.elementCount
                    // Each custom element overwrites the name and content views, so when a message
                    // has several, the last one decides what the row shows.
                    for (index in 0 until cell) {
                        val elem = item.getElement(index)
                        if (elem is TIMCustomElem) {
                            val data = String(elem.data)
                            val jsonObject = JSONObject(data)
                            // notifiName selects how the text is rendered; a missing key throws,
                            // the catch below swallows it, and the row is left partly filled.
                            val type = jsonObject.getString("notifiName")
                            val title = jsonObject.getString("text")
                            helper.setText(R.id.name, type)
                            when (type) {
                                "订单通知" -> {
                                    // 文本中的“金币”显示为金币图标
                                    val builder = SpanUtils.with(helper.getView(R.id.tv_content))
                                    if (title.contains("金币")) {
                                        val split = title.split("金币")
                                        builder.append(split[0]).appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER)
                                        // Splitting on n occurrences yields n+1 parts; for example
                                        // "A金币B金币C" gives three parts and renders A, icon, B,
                                        // icon, C. Sizes 2 to 4 cover one to three occurrences.
                                        when (split.size) {
                                            2 -> {
                                                builder.append(split[1])
                                            }
                                            3 -> {
                                                builder.append(split[1]).appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER).append(split[2])
                                            }
                                            4 -> {
                                                builder.append(split[1]).appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER).append(split[2]).appendImage(
                                                        R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER).append(split[3])
                                            }
                                        }
                                    } else {
                                        builder.append(title)
                                    }
                                    // The tap span covers only the appended link text; the order
                                    // ID is read from the JSON when the link is tapped, not when
                                    // the row is bound.
                                    builder.append("点我查看订单").setClickSpan(object : ClickableSpan() {
                                        override fun onClick(widget: View) {
                                            JumpUtil.jumpOrderDetailActivity(jsonObject.getString("orderID"))
                                        }
                                    })
                                    builder.create()
                                }
                                "收益通知" -> {
                                    // Income notifications and all other types go through the same
                                    // XUtils.replaceXCoin call.
                                    XUtils.replaceXCoin(title, helper.getView(R.id.tv_content))
                                }
                                else -> {
                                    XUtils.replaceXCoin(title, helper.getView(R.id.tv_content))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
        recyclerView.adapter = adapter
        // Shown while the list is empty, including after the clear button has emptied it.
        adapter.setEmptyView(R.layout.base_empty_list)

        adapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = "没有系统消息"
        btnClear.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initEventAndData, so the listener stops adding rows once
        // the activity is destroyed.
        TUIKit.removeIMEventListener(imEventListener)
    }

    private val imEventListener: IMEventListener = object : IMEventListener() {
        override fun onNewMessages(msgs: MutableList<TIMMessage>?) {
            msgs?.forEach {
                // Only messages whose sender equals this conversation's ID are shown; each one is
                // inserted at the top and marked read right away.
                if (it.sender == conversionId) {
                    if (this@SystemMessageActivity::adapter.isInitialized) adapter.addData(0, it)
                    TIMManager.getInstance().getConversation(TIMConversationType.C2C, conversionId)
                            .setReadMessage(it, null)
                }
            }
        }
    }


}
