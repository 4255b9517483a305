/*
 * Shows a bottom-anchored gift picker whose list comes from GiftViewModel, set up through the
 * arguments that newInstance writes. initEventAndData reads userSex and mTargetId, starts the
 * async load and observes giftList. That observer fills InputGiftLayout and, when userSex is 1,
 * also shows the balance and reapplies a stored selection. The send button looks up the selected
 * position in the current list value and hands that item to the listener. A "PaySuccessFresh" bus
 * event reloads the list, which runs the observer again.
 */
package com.quarolix.base.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.gift.InputGiftLayout
import com.quarolix.base.ui.vm.GiftViewModel

/**
 * The listener arrives through the constructor, not the Bundle, so newInstance passes it straight
 * to the constructor.
 */
class GiftDialog(private var listener: ((GiftList.GiftItem) -> Unit)? = null) : MvvmDialog<GiftViewModel>() {
    private var mTargetId: String? = null
    /**
     * Holds the last index given to selectSVGAItemByIndex; 0 counts as no selection, so index 0 is
     * never reapplied after a reload.
     */
    private var itemIndex: Int = 0
    init {
        setGravity(Gravity.BOTTOM).setSize(0 , 300)
    }
    override fun getLayout(): Int {
        return R.layout.base_gift_fragment
    }

    override fun initEventAndData() {
        requireView().findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(Color.parseColor("#bbffffff"))
        val temp = requireView().findViewById<TextView>(R.id.tvTemporary)
        temp.visibility = View.GONE
        // This is null when no arguments are set, and null takes the sex != 1 branch below.
        val sex = arguments?.getInt("userSex")
        mTargetId = arguments?.getString("mTargetId")
        // Starting the load before observing loses nothing, because LiveData delivers its latest
        // value to an observer once it becomes active.
        mViewModel?.getGiftListAsync()
        // Users other than sex 1 ask for a gift instead of paying for one
        if (sex != 1) {
            mViewModel?.giftList?.observe(this, Observer {
                val giftView = requireView().findViewById<InputGiftLayout>(R.id.input_gift_area)
                giftView?.init(it.gift_all, listener)
            })
            val balance = requireView().findViewById<TextView>(R.id.balance)
            balance.visibility = View.INVISIBLE
            val pay = requireView().findViewById<MaterialButton>(R.id.btnPay)
            pay?.visibility = View.INVISIBLE
            val send = requireView().findViewById<MaterialButton>(R.id.btnSend)
            send?.text = "索要礼物"
        } else {
            mViewModel?.giftList?.observe(this, Observer {
                val balance = requireView().findViewById<TextView>(R.id.balance)
                balance.text = "余额：${it.x_money}"
                val giftView = requireView().findViewById<InputGiftLayout>(R.id.input_gift_area)
                giftView?.init(it.gift_all, listener)
                // For example, selectSVGAItemByIndex(3) called before the list arrives stores 3,
                // and the selection is applied once the grid is filled.
                if (itemIndex != 0) {
                    selectSVGAItemByIndex(itemIndex)
                }
            })
            val pay = requireView().findViewById<MaterialButton>(R.id.btnPay)
            pay?.setOnClickListener {
                HtmlActivity.start(it.context, 15)
            }
        }
        val send = requireView().findViewById<MaterialButton>(R.id.btnSend)
        send?.setOnClickListener {
            val giftView = requireView().findViewById<InputGiftLayout>(R.id.input_gift_area)
            // If the list has not loaded yet, item stays null and the click does nothing.
            val index = giftView?.getSelectedPosition() ?: return@setOnClickListener
            val item = mViewModel?.giftList?.value?.gift_all?.get(index)
            // Writes the position onto the item held in the LiveData value, so the listener
            // receives it with the item.
            item?.gifIndex = index
            item?.let { listener?.invoke(it) }
        }
        // post defers the hook until the view's queue runs, after the current setup work finishes.
        requireView().findViewById<InputGiftLayout>(R.id.input_gift_area).post {
            HookViewClickUtil.hookView(
                    requireView().findViewById<MaterialButton>(R.id.btnPay),
                    requireView().findViewById<MaterialButton>(R.id.btnSend))
        }
        // Each payment-success event reloads the list, and the observers above then refresh the
        // grid and the balance.
        LiveDataBus.get("PaySuccessFresh", Boolean::class.java).observe(this, Observer {
            mViewModel?.getGiftListAsync()
        })
    }

    fun selectSVGAItemByIndex(index: Int) {
        // The index is stored first so the giftList observer can reapply it after a later reload.
        itemIndex = index
        val giftView = requireView().findViewById<InputGiftLayout>(R.id.input_gift_area)
        giftView?.selectSVAGItemByIndex(index)
    }

    /**
     * requireView throws if the dialog has no view yet, so call this only after the view exists.
     */
    fun setBalance(balance: String) {
        val bal = requireView().findViewById<TextView>(R.id.balance)
        bal?.text = "余额：$balance"
    }
    companion object {

        @JvmStatic
        fun newInstance(mTargetId: String, mSex: Int = 1, listener: ((GiftList.GiftItem) -> Unit)? = null): GiftDialog {

            val fragment = GiftDialog(listener)
            val bundle = Bundle()
            bundle.putString("mTargetId", mTargetId)
            bundle.putInt("userSex", mSex)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getViewModelClass() = GiftViewModel::class.java
}
