/*
 * Screen for sending a coin red bag in one of two modes: a random split of a total, or a fixed
 * amount per bag. initEvent wires all the views: the mode toggle, five text watchers, a
 * soft-keyboard listener, the send, rules and pay buttons, and an observer on the view model's
 * redBagInfo. checkData validates the form against limits from redBagInfo and the sensitive-word
 * check, and its result drives whether the send button is enabled. calculateCoins redraws the
 * total-plus-bonus label. bagType is shared by all three, and the keyboard listener registered in
 * initEvent is removed in onDestroyView.
 */
package com.quarolix.user.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.vm.SendReadBagViewModel
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R

import kotlin.math.ceil

class SendRedBagFragment2 : MvvmFragment<SendReadBagViewModel>() {


    /**
     * Mode flag flipped by tv_change: 1 means random amounts and 0 means a fixed amount per bag.
     * It decides which limit checkData applies, which formula calculateCoins uses and which type
     * code sendRedBag receives.
     */
    private var bagType = 1

    override fun getViewModelClass(): Class<SendReadBagViewModel> {
        return SendReadBagViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_send_redbag2
    }

    override fun initEvent() {

        // Starts the total label at zero, because calculateCoins only runs later, on toggle or
        // when the keyboard hides.
        SpanUtils.with(requireView().findViewById(R.id.tv_coins))
            .append("0")
            .append("金币")
            .setFontSize(20, true)
            .create()


        // After switching mode, the total is recomputed and the form revalidated. The
        // minimum-per-bag rule applies only in random mode, and the total formula differs between
        // modes, so both can change without any field being edited.
        requireView().findViewById<TextView?>(R.id.tv_change)?.setOnClickListener {
            if (bagType==0){
                //分个数红包   ->   拼手气红包
                requireView().findViewById<TextView?>(R.id.tv1)?.text="总金额"
                requireView().findViewById<TextView>(R.id.tv1)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.user_red_luck,0)
                requireView().findViewById<TextView?>(R.id.tv3)?.text="每人领到的金额随机"
                requireView().findViewById<TextView?>(R.id.tv_change)?.text="改为固定金额"
                bagType = 1
            }else{
                //拼手气红包  ->  分个数红包
                requireView().findViewById<TextView?>(R.id.tv1)?.text="单个金额"
                requireView().findViewById<TextView>(R.id.tv1)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                requireView().findViewById<TextView?>(R.id.tv3)?.text="每人领到的金额固定"
                requireView().findViewById<TextView?>(R.id.tv_change)?.text="改为随机金额"
                bagType = 0
            }
            calculateCoins()
            requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                checkData()
        }


        // A reported keyboard height under 10 is treated as the keyboard closing. The total is
        // therefore refreshed when typing ends, not on each keystroke, since no text watcher calls
        // calculateCoins.
        mActivity?.let {
            KeyboardUtils.registerSoftInputChangedListener(it) { height ->
                if (height<10){
                    calculateCoins()
                }
            }
        }
        // This watcher and the four after it only re-run checkData after each edit, so the send
        // button and the hint line always reflect the latest contents of every field.
        requireView().findViewById<AppCompatEditText?>(R.id.et_coins)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                        checkData()
                }
            })

        requireView().findViewById<AppCompatEditText?>(R.id.et_bags)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                        checkData()
                }
            })

        requireView().findViewById<AppCompatEditText?>(R.id.et_hint)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                        checkData()
                }
            })

        requireView().findViewById<AppCompatEditText?>(R.id.et_pwd)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                        checkData()
                }
            })
        requireView().findViewById<AppCompatEditText?>(R.id.et_wish)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                        checkData()
                }
            })


        requireView().findViewById<MaterialButton?>(R.id.btnSend)?.let {

            // The button is disabled before the request so repeated taps cannot send twice. Only
            // the error callback enables it again.
            it.setOnClickListener { view1 ->

                requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                    false

                val count =
                    requireView().findViewById<AppCompatEditText>(R.id.et_bags).text.let { num ->
                        num.toString()
                    }
                val coinsString =
                    requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.let { num ->
                        num.toString()
                    }
                // Random mode maps to type 1 and fixed mode to type 2. Count and coins go through
                // as the raw field strings, already checked by checkData, and an empty wish or
                // hint is sent as an empty string.
                mViewModel?.sendRedBag(
                    if (bagType == 1) 1 else 2,
                    count, 2,
                    0,
                    requireView().findViewById<AppCompatEditText?>(R.id.et_wish)?.text?.toString()
                        ?: "",
                    requireView().findViewById<AppCompatEditText?>(R.id.et_hint)?.text?.toString()
                        ?: "",
                    requireView().findViewById<AppCompatEditText?>(R.id.et_pwd)?.text.let { num ->
                        num.toString()
                    },
                    coinsString,
                    CallBack.Builder<Any>({ it: Any ->
                        ToastUtils.showShort("红包发送成功")
                        // On success the hosting activity is closed, so the button is never
                        // re-enabled on this path.
                        mActivity?.finish()
                    }, { error: BaseBean<Any>? ->
                        requireView().findViewById<MaterialButton?>(R.id.btnSend)?.isEnabled =
                            true
                    })
                )
            }


        }

        // The tap does nothing until redBagInfo has loaded with non-null rules text.
        requireView().findViewById<TextView>(R.id.tv_rules).setOnClickListener { view1 ->
            mViewModel?.redBagInfo?.value?.rules?.let {
                DialogUtil.showAlertDialog(mActivity, "红包规则", it)
            }
        }


        // Opens HtmlActivity with the fixed argument 15.
        requireView().findViewById<MaterialButton?>(R.id.btnPay)?.let {
            it.setOnClickListener { view ->
                HtmlActivity.start(view.context, 15)
            }
        }

        // Called each time redBagInfo emits, with the fragment as lifecycle owner, so the balance
        // follows the latest loaded info.
        mViewModel?.redBagInfo?.observe(this, Observer<RedBagInfo> {
            requireView().findViewById<TextView>(R.id.tv_balance).text = it.x_money
        })

    }


    /**
     * Hides the hint first, then checks rules in a fixed order and stops at the first failure, so
     * at most one message shows. Empty coins, count or password return false with no hint, which
     * keeps the send button disabled quietly. The count and per-bag limits are skipped entirely
     * while redBagInfo has no value.
     */
    private fun checkData(): Boolean {
        requireView().findViewById<TextView?>(R.id.tv_hint)?.visibility = View.GONE

        if (requireView().findViewById<AppCompatEditText?>(R.id.et_coins)?.text.isNullOrEmpty()) return false
        if (requireView().findViewById<AppCompatEditText?>(R.id.et_bags)?.text.isNullOrEmpty()) return false
        // toIntOrNull gives null for non-numeric or out-of-range input, which fails with no hint.
        val count = requireView().findViewById<AppCompatEditText?>(R.id.et_bags)?.text.toString().toIntOrNull() ?: return false
        if (count==0){
            requireView().findViewById<TextView>(R.id.tv_hint).text = "请选择红包个数"
            requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            return false
        }
        mViewModel?.redBagInfo?.value?.let {
            // Without a max_num the limit falls back to 100. For example, a count of 120 then
            // fails with the 100-bag message.
            if (count>(it.max_num?.toInt()?:100)){
                requireView().findViewById<TextView>(R.id.tv_hint).text = "一次最多发"+(it.max_num?:100)+"个红包"
                requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                return false
            }
            // Only random mode checks the total against count times the minimum coin. In fixed
            // mode the entered value is already the per-bag amount.
            if (bagType == 1){
                //拼手气红包，判断单个金额最小的限制
                val coins = requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.toString().toIntOrNull() ?: return false
                // Example: count 10, min_coin 5 and coins 40 give 50 > 40, so it fails. With
                // min_coin absent the minimum is 1 per bag.
                if ((count*(it.min_coin?.toInt()?:1))>coins){
                    requireView().findViewById<TextView>(R.id.tv_hint).text = "单个红包不可低于${it.min_coin}金币"
                    requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                    return false
                }
            }
        }


        // The password hint is optional and is only screened for sensitive words when non-empty.
        if (requireView().findViewById<AppCompatEditText?>(R.id.et_hint)?.text.isNullOrEmpty().not()) {
            if (XUtils.checkSensitiveWords(
                    requireView().findViewById<AppCompatEditText?>(
                        R.id.et_hint
                    )?.text.toString()
                )
            ) {
                requireView().findViewById<TextView?>(R.id.tv_hint)?.text =
                    "口令提示包含敏感词,请重新输入"
                requireView().findViewById<TextView?>(R.id.tv_hint)?.visibility = View.VISIBLE
                return false
            }
        }


        // The password is required, so an empty value fails here before screening.
        if (requireView().findViewById<AppCompatEditText?>(R.id.et_pwd)?.text.isNullOrEmpty()) return false
        if (XUtils.checkSensitiveWords(
                requireView().findViewById<AppCompatEditText?>(
                    R.id.et_pwd
                )?.text.toString()
            )
        ) {
            requireView().findViewById<TextView?>(R.id.tv_hint)?.text = "口令包含敏感词,请重新输入"
            requireView().findViewById<TextView?>(R.id.tv_hint)?.visibility = View.VISIBLE
            return false
        }


        // The wish text is optional and is screened only when present.
        if (requireView().findViewById<AppCompatEditText?>(R.id.et_wish)?.text.isNullOrEmpty().not()) {
            if (XUtils.checkSensitiveWords(
                    requireView().findViewById<AppCompatEditText?>(
                        R.id.et_wish
                    )?.text.toString()
                )
            ) {
                requireView().findViewById<TextView?>(R.id.tv_hint)?.text =
                    "祝福语包含敏感词,请重新输入"
                requireView().findViewById<TextView?>(R.id.tv_hint)?.visibility = View.VISIBLE
                return false
            }
        }


        // All rules passed, so the caller enables the send button.
        return true
    }


    /**
     * Shows the base total followed by a bonus of ceil(total × red_bl). In random mode the total
     * is the entered coins. In fixed mode it is coins × bag count. Example in fixed mode: 30
     * coins, 4 bags and red_bl 0.05 give 120 and ceil(6.0)=6, shown as "120+6金币". In random mode,
     * 100 coins with red_bl 0.015 give ceil(1.5)=2, shown as "100+2金币".
     */
    private fun calculateCoins() {
        try {
            // An empty amount returns before parsing, leaving the label as it was.
            if (requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.isNullOrEmpty()) return
            val coinsStr =
                requireView().findViewById<AppCompatEditText>(R.id.et_coins).text.toString()
            val coins = Integer.parseInt(coinsStr)
            // Zero coins resets the label to the initial zero text, whatever the mode or bag
            // count.
            if (coins == 0) {
                SpanUtils.with(requireView().findViewById(R.id.tv_coins))
                    .append("0")
                    .append("金币")
                    .setFontSize(20, true)
                    .create()
                return
            }
            // The bonus rate is 0.0 when redBagInfo is not loaded or has no red_bl, so the bonus
            // shows as +0.
            val bl = mViewModel?.redBagInfo?.value?.red_bl ?: 0.0
            if (bagType == 1) {
                SpanUtils.with(requireView().findViewById(R.id.tv_coins))
                    .append(coinsStr)
                    .append("+${ceil(coins * bl).toInt()}")
                    .setFontSize(25, true)
                    .append("金币")
                    .setFontSize(20, true)
                    .create()
            }
            if (bagType == 0) {
                // An empty bag count is treated as 1, so the total equals the per-bag amount until
                // a count is typed.
                val bagCount =
                    if (requireView().findViewById<AppCompatEditText>(R.id.et_bags).text.isNullOrEmpty()
                    ) 1 else Integer.parseInt(
                        requireView().findViewById<AppCompatEditText>(
                            R.id.et_bags
                        ).text.toString()
                    )
                val showCoins = (coins * bagCount)
                SpanUtils.with(requireView().findViewById(R.id.tv_coins))
                    .append(showCoins.toString())
                    .append("+${ceil(showCoins * bl).toInt()}")
                    .setFontSize(25, true)
                    .append("金币")
                    .setFontSize(20, true)
                    .create()
            }
        } catch (e: Exception) {
            // unparsable input leaves the shown total unchanged
        }
    }

    /**
     * Removes the keyboard listener registered in initEvent, through the same activity's window,
     * before the view is torn down.
     */
    override fun onDestroyView() {
        mActivity?.let {
            KeyboardUtils.unregisterSoftInputChangedListener(it.window)
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds the fragment with no arguments. All its state comes from bagType's default and
         * the view model.
         */
        @JvmStatic
        fun newInstance(): SendRedBagFragment2 {
            return SendRedBagFragment2()
        }
    }

}
