/*
 * Bottom sheet dialog that lets the user pick one amount from up to six preset buttons and hand it
 * back to the caller. newInstance puts the current amount and the preset list into the arguments.
 * initEventAndData reads them, labels the buttons, hides unused ones and wires each tap to
 * updateItemColor. updateItemColor rewrites the summary text and recolors every button whose
 * amount equals the selection. The save button passes the chosen amount to the listener set
 * through setOnCallbackListener and then dismisses.
 */
package com.quarolix.order.report

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.order.R

class OrderSocialDialog : MvvmDialog<OrderReportViewModel>() {

    companion object{

        @JvmStatic
        fun newInstance(socialMoney: Int,moneyList:ArrayList<Int>): OrderSocialDialog {
            val dialog= OrderSocialDialog()
            val bundle= Bundle()
            bundle.putInt("socialMoney", socialMoney)
            bundle.putIntegerArrayList("moneyList", moneyList)
            dialog.arguments=bundle
            return dialog
        }

    }
    /**
     * Receives the chosen amount on save. It stays null unless setOnCallbackListener is called, in
     * which case save only dismisses.
     */
    private var rsp :((Int) -> Unit)? = null
   init {
        // Anchors the dialog at the bottom and passes 0 and 250 to setSize, whose meaning
        // MvvmDialog defines.
        setGravity(Gravity.BOTTOM).setSize(0,250)
    }

    override fun getViewModelClass(): Class<OrderReportViewModel> = OrderReportViewModel::class.java

    override fun getLayout(): Int = R.layout.order_social_dialog

    /**
     * Returns this so the listener can be chained between newInstance and show, as
     * OrderWeChatQQDialog does.
     */
    fun setOnCallbackListener(dialogCallback:((Int) -> Unit)):OrderSocialDialog{
        rsp=dialogCallback
        return this
    }

    override fun initEventAndData() {
        val socialMoney=arguments?.getInt("socialMoney")
        // Highlights the current amount before the buttons are wired. getInt gives 0 when the key
        // exists in no form, so only missing arguments skip this.
        socialMoney?.let { updateItemColor(it) }

        val moneyList=arguments?.getIntegerArrayList("moneyList")?: arrayListOf()
        // With no preset amounts the buttons keep their layout defaults and the save button gets
        // no listener, so nothing can be reported.
        if(moneyList.size<=0)return
        var touchMoney=moneyList[0]

        val btns= arrayListOf(
            requireView().findViewById<MaterialButton>(R.id.goldone),
            requireView().findViewById<MaterialButton>(R.id.goldtwo),
            requireView().findViewById<MaterialButton>(R.id.goldthree),
            requireView().findViewById<MaterialButton>(R.id.goldfove),
            requireView().findViewById<MaterialButton>(R.id.goldfive),
            requireView().findViewById<MaterialButton>(R.id.goldsix),

        )
        // Buttons without a matching amount are hidden but keep their space
        for (i in 1..btns.size){
            // Only the first six amounts get buttons. For example, a list of 4 labels buttons 1 to
            // 4 and hides 5 and 6.
            if(i-1 < moneyList.size){
                touchMoney=moneyList[i-1]
                btns[i-1].text="${touchMoney}金币"
                btns[i-1].setOnClickListener {
                    // touchMoney is captured by both this listener and the save listener, so the
                    // last tapped amount is the one reported.
                    touchMoney=moneyList[i-1]
                    updateItemColor(touchMoney)
                }
            }else{
                btns[i-1].visibility=View.INVISIBLE
            }
        }


        requireView().findViewById<MaterialButton>(R.id.socialSaveBtn).setOnClickListener {
            rsp?.invoke(touchMoney)
            dismiss()
        }

    }


    fun updateItemColor(socialMoney:Int){
        requireView().findViewById<TextView>(R.id.showGold).text="${socialMoney}金币"
        val defaultColor=Color.parseColor("#F5F5F5")
        val bgSelected= Color.parseColor("#FFC0CB")
        val textDefaultColor="#000000"
        val textSelected="#F08080"

        val moneyList=arguments?.getIntegerArrayList("moneyList")?: arrayListOf()
        if(moneyList.size<0)return
        val btns= arrayListOf(
            requireView().findViewById<MaterialButton>(R.id.goldone),
            requireView().findViewById<MaterialButton>(R.id.goldtwo),
            requireView().findViewById<MaterialButton>(R.id.goldthree),
            requireView().findViewById<MaterialButton>(R.id.goldfove),
            requireView().findViewById<MaterialButton>(R.id.goldfive),
            requireView().findViewById<MaterialButton>(R.id.goldsix),
        )
        // Reset every button, then highlight the one matching the selected amount
        for (i in 1..btns.size){
            btns[i-1].setTextColor(Color.parseColor(textDefaultColor))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btns[i-1].backgroundTintList = ColorStateList.valueOf(defaultColor)
            }
        }

        // Bounded by both sizes. Duplicate amounts highlight every matching button. An amount not
        // in the list leaves all buttons in default colors while showGold still shows it.
        for (i in 1..minOf(moneyList.size, btns.size)){
            val money=moneyList[i-1]
            if(socialMoney==money){
                btns[i-1].setTextColor(Color.parseColor(textSelected))
                btns[i-1].backgroundTintList = ColorStateList.valueOf(bgSelected)
            }
        }

    }

}
