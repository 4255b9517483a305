/*
 * Screen for sending a coin red bag: the user enters an amount, a bag count and an optional wish,
 * and the view model submits them. initEvent wires every listener and then loads redBagInfo
 * through getRedInfoAsync. The observer fills in the receiver limit and the balance. checkData
 * re-runs after each edit and enables or disables the send button. calculateCoins refreshes the
 * displayed total plus bonus when the mode toggles or the keyboard closes, and bagType and
 * choiceIndex hold the state that the listeners share.
 */
package com.quarolix.user.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ChoiceListDialog
import com.quarolix.base.ui.vm.SendReadBagViewModel
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R

class SendRedBagFragment1 :MvvmFragment<SendReadBagViewModel>(){

    companion object{
        @JvmStatic
        fun newInstance() = SendRedBagFragment1()

    }

    /**
     * Index into info.limit picked in the dialog and sent as receive_type; it starts at 0, which
     * matches the entry the observer shows first.
     */
    var choiceIndex = 0
    /**
     * Mode flag: 1 means the amount field is a total split randomly and 0 means it is a fixed
     * amount per bag; the send call maps 1 to red_status 1 and anything else to 2.
     */
    var bagType = 1

    override fun getViewModelClass(): Class<SendReadBagViewModel> {
        return SendReadBagViewModel::class.java
    }

    override fun getLayout(): Int = R.layout.user_fragment_send_redbag1

    override fun onDestroyView() {
        // Pairs with the registration in initEvent, so the listener does not outlive this view.
        mActivity?.window?.let { KeyboardUtils.unregisterSoftInputChangedListener(it) }
        super.onDestroyView()
    }

    override fun initEvent() {
        // Shows a zero total until calculateCoins has valid input.
        SpanUtils.with(requireView().findViewById(R.id.tv_coins))
            .append("0")
            .append("金币")
            .setFontSize(20,true)
            .create()
        // Flips bagType and relabels the fields, then recomputes and re-validates, because fixed
        // mode multiplies by the count and the minimum-coin rule applies only in random mode.
        requireView().findViewById<TextView>(R.id.tv_change)?.setOnClickListener {
            if (bagType == 0){
                bagType = 1
                requireView().findViewById<TextView>(R.id.tv1)?.text = "总金额"
                requireView().findViewById<TextView>(R.id.tv1).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.user_red_luck,0)
                requireView().findViewById<TextView>(R.id.tv3)?.text = "每人领到的金额随机"
                requireView().findViewById<TextView>(R.id.tv_change)?.text = "改为固定金额"
            }
            else{
                bagType = 0
                requireView().findViewById<TextView>(R.id.tv1)?.text = "单个金额"
                requireView().findViewById<TextView>(R.id.tv1).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                requireView().findViewById<TextView>(R.id.tv3)?.text = "每人领到的金额固定"
                requireView().findViewById<TextView>(R.id.tv_change)?.text = "改为随机金额"
            }
            calculateCoins()
            requireView().findViewById<MaterialButton>(R.id.btnSend)?.isEnabled = checkData()
        }
        mActivity?.let {
            // recalculate once the soft keyboard has been hidden
            KeyboardUtils.registerSoftInputChangedListener(it){ height:Int->
                if (height < 10){
                    calculateCoins()
                }
            }
        }

        // Each of the three watchers re-runs checkData after every change, so the button always
        // reflects the current input.
        requireView().findViewById<AppCompatEditText>(R.id.et_coins)?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<MaterialButton>(R.id.btnSend)?.isEnabled = checkData()
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.et_bags)?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<MaterialButton>(R.id.btnSend)?.isEnabled = checkData()
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.et_wish)?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<MaterialButton>(R.id.btnSend)?.isEnabled = checkData()
            }

        })

        requireView().findViewById<MaterialButton>(R.id.btnSend)?.setOnClickListener {
            // Disabled before the request to block repeat taps; only the failure callback enables
            // it again, while success closes the activity.
            requireView().findViewById<MaterialButton>(R.id.btnSend)?.isEnabled = false
            val num = requireView().findViewById<AppCompatEditText>(R.id.et_bags).text.toString()
            // Sent as the raw field text: the total in random mode, the single amount in fixed
            // mode.
            val price = requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.toString()
            mViewModel?.sendRedBag(
                red_status = if (bagType == 1) 1 else 2,
                red_num = num,
                red_type = 1,
                receive_type = choiceIndex,
                content = requireView().findViewById<AppCompatEditText>(R.id.et_wish)?.text?.toString() ?: "",
                com_prompt = "",
                com_txt ="",
                red_money = price,
                callBack = CallBack.Builder(
                    {
                        ToastUtils.showShort("红包发送成功")
                        mActivity?.finish()
                    },
                    {
                        requireView().findViewById<MaterialButton>(R.id.btnSend)?.isEnabled = true

                    }
                )
            )
        }

        requireView().findViewById<TextView>(R.id.tv_rules).setOnClickListener {
            // Does nothing until redBagInfo has loaded rules.
            mViewModel?.redBagInfo?.value?.rules?.let { rule->
                DialogUtil.showAlertDialog(mActivity,"红包规则",rule)
            }

        }
        requireView().findViewById<MaterialButton>(R.id.btnPay)?.apply {
            setOnClickListener {

                HtmlActivity.start(context,15)
            }
        }
        // Runs on every emission of redBagInfo. It shows the first limit option and rebinds the
        // picker so that the dialog uses the latest list and the current choiceIndex.
        mViewModel?.redBagInfo?.observe(this, Observer { info->
            requireView().findViewById<TextView>(R.id.tv_limit)?.text = info.limit?.get(0)
            requireView().findViewById<LinearLayout>(R.id.layout_limit)?.setOnClickListener {
                info.limit?.let {
                    ChoiceListDialog
                        .newInstance("选择领取用户",choiceIndex,it)
                        .setOnClickListener { index->
                            requireView().findViewById<TextView>(R.id.tv_limit)?.text = info.limit?.get(index)
                            choiceIndex = index
                        }.show(childFragmentManager)
                }
            }
            requireView().findViewById<TextView>(R.id.tv_balance).text = info.x_money
        })
        // Registered after the observer, so the loaded info reaches it.
        mViewModel?.getRedInfoAsync()
    }
    /**
     * Recomputes the coin display. An empty amount leaves it unchanged, and non-numeric input
     * throws inside the try and is ignored. The bonus is ceil(amount × red_bl). For example,
     * random mode with 100 and a ratio of 0.05 shows 100+5, and fixed mode with 3 bags at 100
     * shows 300+15.
     */
    private fun calculateCoins(){
        try {
            if ((requireView().findViewById<AppCompatEditText>(R.id.et_coins)).text.isNullOrEmpty()) {
            }
            else{
                val et1 = requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.toString()
                val coins = et1.toInt()
                if (coins == 0){
                    SpanUtils.with(requireView().findViewById(R.id.tv_coins))
                        .append("0")
                        .append("金币")
                        .setFontSize(20,true)
                        .create()
                    return
                }
                // Without loaded info the bonus is 0.
                val ration = mViewModel?.redBagInfo?.value?.red_bl?: 0.0
                if (bagType == 1){
                    SpanUtils.with(requireView().findViewById(R.id.tv_coins))
                        .append(et1)
                        .append("+${kotlin.math.ceil(coins * ration).toInt()}")
                        .setFontSize(25,true)
                        .append("金币")
                        .setFontSize(20,true)
                        .create()
                }else if (bagType == 0){
                    // An empty count is treated as one bag for the preview only; checkData still
                    // rejects it.
                    val num  = if ((requireView().findViewById<AppCompatEditText>(R.id.et_bags)).text.isNullOrEmpty()){
                        1
                    }else {
                        requireView().findViewById<AppCompatEditText>(R.id.et_bags).text.toString().toInt()
                    }
                    SpanUtils.with(requireView().findViewById(R.id.tv_coins))
                        .append("${num * coins}")
                        .append("+${kotlin.math.ceil(num* coins * ration).toInt()}")
                        .setFontSize(25,true)
                        .append("金币")
                        .setFontSize(20,true)
                        .create()
                }
            }
        } catch (e: Exception) {

        }
    }
    /**
     * Returns true only when the amount and count parse as non-zero integers, the loaded limits
     * hold and the wish passes the word check. The hint is hidden first, so only the message of
     * the failing rule shows. Empty, non-numeric or zero amounts fail silently.
     */
    private fun checkData():Boolean{
        requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
        if (requireView().findViewById<AppCompatEditText>(R.id.et_coins)?.text.isNullOrEmpty() || requireView().findViewById<AppCompatEditText>(R.id.et_bags)?.text.isNullOrEmpty()) {
            return false
        }

        val coins = requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.toString().toIntOrNull() ?: return false
        if (coins ==0){
            return false
        }
        val num = requireView().findViewById<AppCompatEditText>(R.id.et_bags).text.toString().toIntOrNull() ?: return false
        if (num ==0){
            requireView().findViewById<TextView>(R.id.tv_hint).text = "请选择红包个数"
            requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            return false
        }
        mViewModel?.redBagInfo?.value?.let {
            // max_num defaults to 100 when absent. The limit checks are skipped entirely until
            // redBagInfo has loaded.
            if (num >(it.max_num?:100)){
                requireView().findViewById<TextView>(R.id.tv_hint).text = "一次最多发${it.max_num?:100}个红包"
                requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                return false
            }
            // Each random bag must get at least min_coin, which defaults to 1. For example, 5 bags
            // with min_coin 10 and an amount of 40 give 50 > 40, so the check fails.
            if (bagType == 1 && num*(it.min_coin?:1) > coins){
                requireView().findViewById<TextView>(R.id.tv_hint).text = "单个红包不可低于${it.min_coin}金币"
                requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                return false
            }
        }
        // An empty wish is allowed; only non-empty text is checked.
        if (!requireView().findViewById<AppCompatEditText>(R.id.et_wish)?.text.isNullOrEmpty()){
            if (XUtils.checkSensitiveWords(requireView().findViewById<AppCompatEditText>(R.id.et_wish).text.toString())){
                requireView().findViewById<TextView>(R.id.tv_hint).text = "祝福语包含敏感词,请重新输入"
                requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                return false
            }
        }
        return true
    }
}
