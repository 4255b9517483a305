/*
 * Hosts the gift picker with balance, pay and send buttons, keeping sex and uid in the arguments
 * and keeping the gift list and callback in fields set by setGift. initEvent wires the views once
 * the layout exists and reapplies any remembered selection. setGift and selectSVGAItemByIndex also
 * work before that point by storing values that initEvent later uses. When sex is 2, the balance
 * and pay controls are hidden, and send posts a TimApplyMessage to uid instead of calling the
 * callback.
 */
package com.quarolix.base.ui.gift

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.ui.activity.HtmlActivity

class InputGiftFragment() : BaseFragment() {

    // Kept in the arguments, so a fragment that the system recreates keeps them.
    constructor(sex: Int, uid: String) : this() {
        arguments = Bundle().apply {
            putInt("sex", sex)
            putString("uid", uid)
        }
    }

    private val userSex: Int get() = requireArguments().getInt("sex")
    private val userId: String get() = requireArguments().getString("uid") ?: ""

    private var giftList: GiftList? = null
    private var callback: ((giftItem: GiftList.GiftItem) -> Unit)? = null

    private var itemIndex:Int = 0
    override fun getLayout(): Int {
        return R.layout.base_gift_fragment
    }

    override fun initEvent() {
        if (userSex == 2) {
            view!!.findViewById<TextView>(R.id.tvTemporary)?.visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.balance)?.visibility = View.INVISIBLE
            view!!.findViewById<MaterialButton>(R.id.btnPay)?.visibility = View.INVISIBLE
            view!!.findViewById<MaterialButton>(R.id.btnSend)?.text = "索要礼物"
        } else {
            view!!.findViewById<TextView>(R.id.balance)
                ?.let { it.text = "余额：${giftList?.x_money}" }
        }

        // If setGift has not run yet, giftList and callback are null, and the layout gets a pager
        // with one page and no gift list.
        view!!.findViewById<InputGiftLayout>(R.id.input_gift_area)
            ?.init(giftList?.gift_all, callback)
        view!!.findViewById<MaterialButton>(R.id.btnPay)
            ?.setOnClickListener {
                HtmlActivity.start(it.context, 15)
            }
        view!!.findViewById<MaterialButton>(R.id.btnSend)
            ?.setOnClickListener {
                val postion = view!!.findViewById<InputGiftLayout>(R.id.input_gift_area)
                    ?.getSelectedPosition()
                postion?.let {
                    // The selection is a global index, and pages are consecutive slices of eight,
                    // so it indexes gift_all directly.
                    val giftItem = giftList?.gift_all?.get(it)
                    if (userSex == 2) {
                        giftItem?.let { item ->
                            val timMessage = TimApplyMessage()
                            timMessage.msgType = 0
                            timMessage.applyType = 7
                            timMessage.gifString = item.gift_name
                            timMessage.gifIndex = it
                            timMessage.gifMsg = item.gift_msg
                            timMessage.send(userId, null)
                        }
                    } else {
                        giftItem?.let { giftItem -> callback?.invoke(giftItem) }
                    }
                }
            }
        view!!.findViewById<InputGiftLayout>(R.id.input_gift_area).post {
            HookViewClickUtil.hookView(
                view!!.findViewById<MaterialButton>(R.id.btnPay),
                view!!.findViewById<MaterialButton>(R.id.btnSend)
            )
        }

        // Index 0 is skipped because a freshly built pager already starts with 0 selected.
        if(itemIndex != 0){
            selectSVGAItemByIndex(itemIndex)
        }
    }

    /**
     * Stores the index so that initEvent can reapply it if the view does not exist yet.
     */
    fun selectSVGAItemByIndex(index:Int){
        itemIndex = index
        view?.findViewById<InputGiftLayout>(R.id.input_gift_area)?.selectSVAGItemByIndex(index)
    }

    /**
     * Before the view is created only the list is kept (initEvent shows it). Each call rebuilds
     * the pager, so the selection returns to 0.
     */
    fun setGift(giftList: GiftList, callback: (((giftItem: GiftList.GiftItem) -> Unit))) {
        this.giftList = giftList
        this.callback = callback
        view?.findViewById<TextView>(R.id.balance)?.let { it.text = "余额：${giftList.x_money}" }
        view?.findViewById<InputGiftLayout>(R.id.input_gift_area)?.init(giftList.gift_all, callback)
    }

    /**
     * Needs the view to exist; if called before the view is created or after it is destroyed, this
     * throws.
     */
    fun setBalance(s: String) {
        view!!.findViewById<TextView>(R.id.balance)?.let { it.text = "余额：${s}" }
    }

    /**
     * Uses GONE, unlike the INVISIBLE that initEvent sets for sex 2, so a later call with true
     * shows the label again.
     */
    fun isTemporary(isTemporary:Boolean){
        view?.findViewById<TextView>(R.id.tvTemporary)?.visibility = if(isTemporary) View.VISIBLE else View.GONE
    }

}
