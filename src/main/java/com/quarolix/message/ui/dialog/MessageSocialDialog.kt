/*
 * A bottom sheet for picking an amount from up to six preset buttons, then reporting the pick
 * through a callback. The factories put the current amount and, optionally, the preset list into
 * the arguments. initEventAndData labels the buttons from that list and wires them up.
 * updateItemColor re-reads the list to decide which buttons look selected. The save button passes
 * the last picked amount to the callback set by setOnCallbackListener and dismisses; with no
 * callback set, it only dismisses.
 */
package com.quarolix.message.ui.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.message.R
import com.quarolix.message.viewmodel.fragment.MessageViewModel

class MessageSocialDialog() : MvvmDialog<MessageViewModel>() {

    private var saveCallback: ((Int) -> Unit)? = null

    init {
        // Width 0 and height 250 are handed to the base dialog as they stand.
        setGravity(Gravity.BOTTOM).setSize(0, 250)
    }

    override fun getViewModelClass(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.message_social_dialog
    }

    companion object {
        @JvmStatic
        fun newInstance(socialMoney: Int): MessageSocialDialog {
            val bundle = Bundle().apply {
                putInt("socialMoney", socialMoney)
            }
            return MessageSocialDialog().apply {
                arguments = bundle
            }
        }
        @JvmStatic
        fun newInstance(socialMoney: Int, moneyList: ArrayList<Int>): MessageSocialDialog {
            val bundle = Bundle().apply {
                putInt("socialMoney", socialMoney)
                putIntegerArrayList("moneyList", moneyList)
            }
            return MessageSocialDialog().apply {
                arguments = bundle
            }
        }
    }
    /**
     * Returns this so it can be chained after newInstance; it must be called before the user taps
     * save for the pick to be delivered.
     */
    fun setOnCallbackListener(dialogCallback: (Int) -> Unit): MessageSocialDialog {
        this.saveCallback = dialogCallback
        return this
    }

    override fun initEventAndData() {
        // Bundle.getInt gives 0 for a missing key, so cur is null only when there are no arguments
        // at all.
        val cur = arguments?.getInt("socialMoney")
        cur?.let {
            updateItemColor(it)
        }

        // Dialogs built with the one-argument factory carry no list and stop here. The amount
        // label is still set, but the buttons keep their layout text and save gets no listener.
        val moneyList = arguments?.getIntegerArrayList("moneyList") ?: arrayListOf<Int>().apply { }
        if (moneyList.size<=0){
            return
        }
        // Shared by the button listeners and the save listener, so save sends whichever button was
        // tapped last, or the starting amount if none was.
        var touchMoney = cur ?: moneyList[0]

        val goldBtns = mutableListOf<MaterialButton>().apply {
            add(requireView().findViewById(R.id.goldone))
            add(requireView().findViewById(R.id.goldtwo))
            add(requireView().findViewById(R.id.goldthree))
            add(requireView().findViewById(R.id.goldfove))
            add(requireView().findViewById(R.id.goldfive))
            add(requireView().findViewById(R.id.goldsix))
        }
        // A 1-based index, so button i shows list entry i-1. With a list of four, buttons one to
        // four are labelled and clickable, and five and six are hidden but keep their space.
        for (i in 1..goldBtns.size){
            if (i<=moneyList.size){
                goldBtns[i-1].text = "${moneyList[i-1]}金币"

                goldBtns[i-1].setOnClickListener {
                    touchMoney = moneyList[i-1]
                    updateItemColor(touchMoney)
                }
            }else{
                goldBtns[i-1].visibility = View.INVISIBLE
            }
        }

        requireView().findViewById<MaterialButton>(R.id.socialSaveBtn).setOnClickListener {
            saveCallback?.invoke(touchMoney)
            dismiss()
        }
    }



    /**
     * Needs the view to exist, since requireView throws before onCreateView.
     */
    fun updateItemColor(socialMoney:Int){

        val textView = requireView().findViewById<TextView>(R.id.showGold)

        textView.text = "${socialMoney}金币"

        val normalItemColor = Color.parseColor("#F5F5F5")
        val touchColor = Color.parseColor("#FFC0CB")
        val normalTextColor = Color.parseColor("#000000")
        val touchTextColor = Color.parseColor("#F08080")

        val moneyList = arguments?.getIntegerArrayList("moneyList") ?: arrayListOf<Int>().apply { }
        if (moneyList.size<0){
            return
        }

        val goldBtns = mutableListOf<MaterialButton>().apply {
            add(requireView().findViewById(R.id.goldone))
            add(requireView().findViewById(R.id.goldtwo))
            add(requireView().findViewById(R.id.goldthree))
            add(requireView().findViewById(R.id.goldfove))
            add(requireView().findViewById(R.id.goldfive))
            add(requireView().findViewById(R.id.goldsix))
        }
        // All six buttons are reset first, so a previous highlight is cleared before the new one
        // is applied.
        for (i in 0 until goldBtns.size){
            goldBtns[i].setTextColor(normalTextColor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                goldBtns[i].backgroundTintList = ColorStateList.valueOf(normalItemColor)
            }
        }
        // Matches by value, not by position. For [10, 20, 30] and an amount of 20, only the second
        // button is tinted. Repeated values are all tinted, and an amount missing from the list
        // tints nothing while the label still shows it.
        for (i in 0 until moneyList.size){
            val m = moneyList[i]
            if (socialMoney==m) {
                //选中
                goldBtns[i].setTextColor(touchTextColor)
                goldBtns[i].backgroundTintList = ColorStateList.valueOf(touchColor)
            }
        }
    }
}
