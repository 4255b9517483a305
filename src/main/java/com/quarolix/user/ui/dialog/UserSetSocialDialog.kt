/*
 * Shows a bottom dialog where the user picks an unlock price in gold coins from up to six preset
 * buttons. It runs in one of two modes: social (type 1) or photo (type 2). The two factory methods
 * store the current price, the price list and the type in the arguments. initEventAndData then
 * reads the type and runs the matching init method. That method highlights the current price,
 * labels and shows one button per list entry, and keeps the tapped amount in a local variable that
 * the buttons' listeners capture. Save passes that amount to the callback and dismisses.
 * updateItemColor redraws the summary text and the highlight every time the selection changes.
 */
package com.quarolix.user.ui.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.user.R
import com.quarolix.user.viewmodel.dialog.ChangeUserViewModel

class UserSetSocialDialog : MvvmDialog<ChangeUserViewModel>() {

    /**
     * Receives the chosen amount when save is tapped; if it was never set, save only dismisses the
     * dialog.
     */
    private var resultCallback: ((Int) -> Unit)? = null

    init {
        setGravity(Gravity.BOTTOM)
            .setSize(0, 250)
    }

    override fun getViewModelClass(): Class<ChangeUserViewModel> = ChangeUserViewModel::class.java

    override fun getLayout(): Int = R.layout.user_activity_social

    // Only called while the view exists.
    override fun getView(): View = super.getView()!!

    /**
     * Returns this so it can be chained after newInstance or newInstancePhoto.
     */
    fun setOnCallbackListener(dialogCallback: (Int) -> Unit): UserSetSocialDialog {
        this.resultCallback = dialogCallback
        return this
    }

    private fun initSocialData() {
        // Bundle.getInt returns 0 for a missing key, so this is null only when arguments is null;
        // a dialog built with a null socialMoney starts at and highlights 0.
        val socialMoney = arguments?.getInt(SOCIAL_MONEY)
        socialMoney?.let { updateItemColor(it) }
        getView().findViewById<TextView>(R.id.socialText).text = "社交账号解锁金额"
        //设置价格显示
        val moneyList = arguments?.getIntegerArrayList(MONEY_LIST) ?: arrayListOf()
        // Same order as in updateItemColor, so index i refers to the same button and the same list
        // entry in both methods.
        val goldList = mutableListOf<MaterialButton>()
        goldList.add(getView().findViewById(R.id.goldone))
        goldList.add(getView().findViewById(R.id.goldtwo))
        goldList.add(getView().findViewById(R.id.goldthree))
        goldList.add(getView().findViewById(R.id.goldFore))
        goldList.add(getView().findViewById(R.id.goldFive))
        goldList.add(getView().findViewById(R.id.goldSix))
        // Captured and overwritten by every price button's listener; save sends whatever was set
        // last, e.g. start at 20, tap the button showing 50, and the callback gets 50.
        var touchMoney = socialMoney ?: 0
        // Buttons without a list entry become INVISIBLE and keep their space; entries past the
        // sixth are never shown. For example, a list of 4 hides buttons 5 and 6.
        for (i in 1..goldList.size) {
            goldList[i - 1].visibility = View.INVISIBLE
            if (i - 1 < moneyList.size) {
                goldList[i - 1].visibility = View.VISIBLE
                goldList[i - 1].text = "${moneyList[i - 1]}金币"
                goldList[i - 1].setOnClickListener {
                    // Each listener captures its own i, so a tap reads that button's entry from
                    // the list.
                    touchMoney = moneyList[i - 1]
                    updateItemColor(touchMoney)
                }
            }
        }

        // No confirmation is sent until this button is tapped; dismissing in any other way reports
        // nothing.
        getView().findViewById<MaterialButton>(R.id.socialSaveBtn).setOnClickListener {
            resultCallback?.invoke(touchMoney)
            dismiss()
        }
    }

    private fun initPhotoData() {
        // Works like initSocialData but reads PHOTO_MONEY, shows a different label and relies on
        // the type-2 summary in updateItemColor.
        val photoMoney = arguments?.getInt(PHOTO_MONEY)
        photoMoney?.let { updateItemColor(it) }
        getView().findViewById<TextView>(R.id.socialText).text = "红包照片解锁金额"
        //设置价格显示
        val moneyList = arguments?.getIntegerArrayList(MONEY_LIST) ?: arrayListOf()
        val goldList = mutableListOf<MaterialButton>()
        goldList.add(getView().findViewById(R.id.goldone))
        goldList.add(getView().findViewById(R.id.goldtwo))
        goldList.add(getView().findViewById(R.id.goldthree))
        goldList.add(getView().findViewById(R.id.goldFore))
        goldList.add(getView().findViewById(R.id.goldFive))
        goldList.add(getView().findViewById(R.id.goldSix))
        var touchMoney = photoMoney ?: 0
        for (i in 1..goldList.size) {
            goldList[i - 1].visibility = View.INVISIBLE
            if (i - 1 < moneyList.size) {
                goldList[i - 1].visibility = View.VISIBLE
                goldList[i - 1].text = "${moneyList[i - 1]}金币"
                goldList[i - 1].setOnClickListener {
                    touchMoney = moneyList[i - 1]
                    updateItemColor(touchMoney)
                }
            }
        }

        getView().findViewById<MaterialButton>(R.id.socialSaveBtn).setOnClickListener {
            resultCallback?.invoke(touchMoney)
            dismiss()
        }
    }

    companion object {
        private const val SOCIAL_MONEY = "socialMoney"
        private const val PHOTO_MONEY = "photoMoney"
        private const val MONEY_LIST = "moneyList"
        private const val TYPE = "type"

        /**
         * Type 1 selects the social branch; a null socialMoney leaves its key out of the bundle.
         */
        fun newInstance(socialMoney: Int?, moneyList: ArrayList<Int>): UserSetSocialDialog {
            val args = Bundle()
            socialMoney?.let { args.putInt(SOCIAL_MONEY, it) }
            args.putIntegerArrayList(MONEY_LIST, moneyList)
            args.putInt(TYPE, 1)
            val fragment = UserSetSocialDialog()
            fragment.arguments = args
            return fragment
        }

        /**
         * Type 2 selects the photo branch; a null photoMoney leaves its key out of the bundle.
         */
        fun newInstancePhoto(photoMoney: Int?, moneyList: ArrayList<Int>): UserSetSocialDialog {
            val args = Bundle()
            photoMoney?.let { args.putInt(PHOTO_MONEY, it) }
            args.putIntegerArrayList(MONEY_LIST, moneyList)
            args.putInt(TYPE, 2)
            val fragment = UserSetSocialDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initEventAndData() {
        //判断是修改社交还是修改相册
        when (arguments?.getInt(TYPE)) {
            1 -> {
                initSocialData()
            }
            2 -> {
                initPhotoData()
            }
        }
    }

    /**
     * Public and safe to call again at any time: it rewrites the summary for the current type and
     * then re-tints all six buttons. Matching is by value, so duplicate amounts are all
     * highlighted, and an amount not in the list highlights nothing while the summary still shows
     * it.
     */
    fun updateItemColor(socialMoney: Int) {
        // 根据条件设置选中状态
        when (arguments?.getInt(TYPE)) {
            1 -> {
                getView().findViewById<TextView>(R.id.showGold).text = "${socialMoney}金币"
            }
            2 -> {
                getView().findViewById<TextView>(R.id.showGold).text = "${socialMoney}金币/张"
                getView().findViewById<TextView>(R.id.showGoldText).text = "才能查看我的照片"
            }
        }
        val bgColorNotSelect = Color.parseColor("#F5F5F5")  // 未选中时的背景色
        val bgColorSelect = Color.parseColor("#FFC0CB")   // 选中时的背景色
        val textColorNotSelect = Color.parseColor("#000000")  // 未选中时的字体色
        val textColorSelect = Color.parseColor("#F08080")   // 选中时的字体色
        val goldList = mutableListOf<MaterialButton>()
        goldList.add(getView().findViewById(R.id.goldone))
        goldList.add(getView().findViewById(R.id.goldtwo))
        goldList.add(getView().findViewById(R.id.goldthree))
        goldList.add(getView().findViewById(R.id.goldFore))
        goldList.add(getView().findViewById(R.id.goldFive))
        goldList.add(getView().findViewById(R.id.goldSix))
        // Every button is reset first, so the previously selected one loses its tint.
        for (i in 1..goldList.size) {
            goldList[i - 1].setTextColor(textColorNotSelect)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                goldList[i - 1].backgroundTintList = ColorStateList.valueOf(bgColorNotSelect)
            }
        }
        //设置价格显示
        val moneyList = arguments?.getIntegerArrayList(MONEY_LIST) ?: arrayListOf()
        // Bounded by both sizes, so a list longer than six never indexes past the buttons.
        for (i in 1..minOf(moneyList.size, goldList.size)) {
            if (moneyList[i - 1] == socialMoney) {
                goldList[i - 1].setTextColor(textColorSelect)
                goldList[i - 1].backgroundTintList = ColorStateList.valueOf(bgColorSelect)
            }
        }
    }
}
