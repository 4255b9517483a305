/*
 * Drives a withdrawal screen: an amount cap comes from the launching intent or, failing that, from
 * the balance in the view model's withdrawal data. The typed amount is checked against that cap,
 * and the result gates the send-code and submit buttons. A chronometer countdown keeps send-code
 * disabled after a code is sent. Submitting is refused on weekend days; otherwise withdrawal is
 * called, and a code 119 reply triggers PaySafetyUtils.safetyPay and a retry with the entered code
 * and returned sign. Success shows a dialog that finishes the activity when dismissed.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import androidx.navigation.Navigation
import com.blankj.utilcode.util.TimeUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.WithdrawalViewModel
import kotlinx.android.synthetic.main.user_fragment_withdrawal1.*

class WithdrawalFragment1 : MvvmFragment<WithdrawalViewModel>() {

    // Cap the typed amount is compared against; null until the intent extra or the first observed
    // balance supplies one.
    var money: String? = null

    override fun getViewModelClass(): Class<WithdrawalViewModel> = WithdrawalViewModel::class.java

    override fun getLayout(): Int = R.layout.user_fragment_withdrawal1

    override fun initEvent() {
        toolbar.setNavigationOnClickListener { mActivity?.finish() }
        money = mActivity?.intent?.getStringExtra("money")
        // Round a passed amount down to a multiple of 10; with none, the server's balance is shown once it answers
        money = money?.let { ((it.toFloat().toInt() / 10) * 10).toString() }

        textInputMoney.hint = "可以提现金额：${money ?: ""}"
        tv3.text = "可以提现金额：${money ?: ""}"
        // While money is still null this clears the field rather than filling it.
        btnAll.setOnClickListener { editMoney.setText(money) }
        mViewModel?.getBindInfo(CallBack.Builder({ it ->
            tellNum?.text = it.tel
        }))
        // Only the first emission can fill money when no extra was passed; later emissions just
        // refresh the card views and where tvInfo navigates.
        mViewModel?.withdrawal?.observe(this, { it ->
            if (money == null) {
                money = it.balance
                textInputMoney.hint = "可以提现金额：$money"
                tv3.text = "可以提现金额：$money"
            }
            if (it.card != null) {
                tvInfo.setOnClickListener {
                    Navigation.findNavController(it).navigate(R.id.withdrawalFragment2)
                }
                tvBankName.text = it.card?.bank_name
                tvInfo.text = String.format("%s:%s", it.card?.payee, it.card?.bank_no)
            } else {
                tvInfo.setOnClickListener {
                    Navigation.findNavController(it).navigate(R.id.withdrawalFragment3)
                }
                tvBankName.text = "去绑定提现账户信息》"
            }
        })
        editMoney.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    // Example: cap "120", input "80" gives 80 ≤ 120.0, so the error clears and
                    // send-code is enabled; "12.5" or an empty field fails toInt and falls into
                    // the catch.
                    if ((s.toString().toInt() <= (money?.toDouble() ?: 0.0))) {
                        // The error is set to "" rather than null; the code watcher below treats
                        // both as no error.
                        textInputMoney.error = ""
                        btnSendCode.isEnabled = true
                        if (etCode?.text?.length == 6)
                            btnSubmit.isEnabled = true
                    } else {
                        textInputMoney.error = "金额超过提现额度！"
                        btnSendCode.isEnabled = false
                    }
                } catch (e: Exception) {
                    textInputMoney.error = "提现金额必须是整数！"
                    btnSendCode.isEnabled = false
                }
            }
        })
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Submit needs exactly 6 code characters and an amount error that is null or
                // empty.
                btnSubmit.isEnabled = s?.length == 6 && (textInputMoney.error == null || textInputMoney.error?.isEmpty() ?: true)

            }
        })

        initTimer()
        btnSendCode.setOnClickListener { view ->
            if (btnSendCode.text == "获取验证码") {
                view.isEnabled = false
                showLoading()
                mViewModel?.sendCode(callback = CallBack.Builder({
                    hideLoading()
                    // Starting the chronometer begins the ticks handled by the listener set in
                    // initTimer.
                    btnSendCode.start()
                }, {
                    // On failure the button is re-enabled so a new code can be requested.
                    view.isEnabled = true
                    hideLoading()

                }))
            }
        }
        btnSubmit.setOnClickListener {
            // Weekend days stop submission before any request is made.
            val day = TimeUtils.getChineseWeek(System.currentTimeMillis())
            if (day == "周六" || day == "周日") {
                DialogUtil.showAlertDialog(it.context, "提现时间", "周一到周五才可发起提现操作")
                return@setOnClickListener
            }
            try {
                val extraAmount = editMoney.text.toString().toInt()
                // Re-checks the cap at submit time, since the field may hold an over-limit value.
                if (extraAmount <= (money?.toDouble() ?: 0.0)) {
                    // The first attempt sends an empty code; the text in etCode is only sent on
                    // the retry after safety verification.
                    mViewModel?.withdrawal(extraAmount, "", CallBack.Builder({ data ->
                        withdrawalSuccess()
                    }, { bean ->
                        hideLoading()
                        // Code 119 asks for an additional payment-safety verification
                        if (bean?.code == 119) {
                            // The sign from safetyPay's callback goes into the retry, whose
                            // success shows the same dialog.
                            mActivity?.let { it1 ->
                                PaySafetyUtils.safetyPay(it1, bean.data, "提现", mViewModel, { sign ->
                                    mViewModel?.withdrawal(extraAmount, etCode.text.toString(), CallBack.Builder({ data ->
                                        withdrawalSuccess()
                                    }), sign)
                                })
                            }
                        }
                    }))

                } else {
                    textInputMoney.error = "金额超过提现额度！"
                }
            } catch (e: Exception) {
                textInputMoney.error = "提现金额必须是整数！"
            }
        }
    }

    // Resets send-code to its idle label and registers a tick listener that counts down from 60,
    // showing remaining seconds with the button disabled, then restores the label, stops, resets
    // to 60 and re-enables. Both buttons start disabled until the amount watcher enables them.
    private fun initTimer() {
        btnSendCode.stop()
        // Captured by the listener, so the count carries across ticks and restarts from 60 after
        // each run.
        var time = 60
        btnSendCode.text = "获取验证码"
        btnSendCode.setOnChronometerTickListener {
            time--
            if (time <= 0) {
                it.text = "获取验证码"
                btnSendCode.stop()
                time = 60
                btnSendCode.isEnabled = true
            } else {
                it.text = String.format("重新获取${time}s")
                btnSendCode.isEnabled = false
            }
        }
        btnSubmit.isEnabled = false
        btnSendCode.isEnabled = false
    }

    fun withdrawalSuccess() {
        // Dismissing the dialog in any way finishes the host activity.
        DialogUtil.showAlertDialog(mActivity, "提示", "申请已提交，平台将在3个工作日内完成审核。", dismissListener = object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                mActivity?.finish()
            }
        })
    }
}
