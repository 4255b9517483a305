/*
 * Lets the user either move an existing order to a new time or cancel it, chosen through four
 * checkboxes that behave as one radio group. setRadio keeps oldCheck equal to the index of the
 * last box checked, starting at 0 for radio1, and tvTime keeps the newly picked start time in its
 * tag. The submit button reads both: index 0 sends changeOrder with the tagged time, and other
 * indexes send cancelOrder. A failed cancel shows the server's message and, on confirmation, calls
 * cancelOrder again with flag 1.
 */
package com.quarolix.order.detail

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.TimeUtil
import com.quarolix.order.R
import com.quarolix.order.dialog.ChangeOrderTimeDialog

class OrderChangeFragment : MvvmFragment<OrderDetailViewModel>() {

    override fun getViewModelClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.order_fragment_order_change
    }

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }

        // The order id comes from the hosting activity's intent, while duration and start time
        // come from the fragment arguments, which fall back to 0 when missing.
        val orderId: String? = mActivity?.intent?.getStringExtra("orderId")
        val dur = arguments?.getInt("duration") ?: 0
        val startTime = arguments?.getLong("start_time") ?: 0L

        // Checked before listeners are attached, so no callback fires, and the default oldCheck of
        // 0 already matches radio1.
        requireView().findViewById<AppCompatCheckBox>(R.id.radio1).isChecked = true
        setRadio(
                requireView().findViewById(R.id.radio1),
                requireView().findViewById(R.id.radio2),
                requireView().findViewById(R.id.radio3),
                requireView().findViewById(R.id.radio4)
        )

        // Duration is in minutes and start_time is treated as milliseconds, e.g. a 90-minute order
        // ends at startTime + 5,400,000.
        requireView().findViewById<TextView>(R.id.tvTime).text = TimeUtil.getDayStr(
                startTime,
                startTime + dur * 60 * 1000,
                dur
        )

        requireView().findViewById<TextView>(R.id.tvTime).setOnClickListener {
            ChangeOrderTimeDialog.newInstance(dur).setOnCallbackListener {
                // Picking the original start time leaves the tag and text unchanged, so the submit
                // check below still treats no new time as chosen.
                if(it!=startTime){
                    requireView().findViewById<TextView>(R.id.tvTime).tag = it
                    requireView().findViewById<TextView>(R.id.tvTime).text =
                            TimeUtil.getDayStr(
                                    it,
                                    it + dur * 60 * 1000,
                                    dur
                            )
                }
            }.show(childFragmentManager)
        }

        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener {view->
            when(oldCheck){
                0->{
                    // The tag is only set by the dialog callback, so a null tag means no different
                    // time has been picked.
                    if (requireView().findViewById<TextView>(R.id.tvTime).tag == null) {
                        ToastUtils.showShort("请选择修改后的订单时间!")
                    } else {
                        mViewModel?.changeOrder(
                                orderId,
                                requireView().findViewById<TextView>(R.id.tvTime).tag.toString(),
                                object : CallBack<Any>() {
                                    override fun onSuccess(data: Any) {
                                        ToastUtils.showShort("约会时间已变更！")
                                        Navigation.findNavController(view).navigateUp()
                                    }
                                }
                        )
                    }
                }
                -1->{}
                else->{
                    // Any selection other than index 0 cancels the order, first with 0 as the
                    // second argument; the error handler below repeats the call with 1.
                    showLoading()
                    mViewModel?.cancelOrder(
                            orderId,
                            0,
                            object :CallBack<Any>(){
                                override fun onSuccess(data: Any) {
                                    hideLoading()
                                    mActivity?.finish()
                                }
                                override fun onErr(errData: BaseBean<Any>) {
                                    hideLoading()
                                    DialogUtil.showAlertDialog(
                                            mActivity,
                                            "提示",
                                            errData.message,
                                            cancelText = "取消",
                                            listener = DialogInterface.OnClickListener { dialog, which ->
                                                if(which==-1){
                                                    // which is -1 for DialogInterface.BUTTON_POSITIVE,
                                                    // so only the confirm button repeats the cancel; the
                                                    // dialog is dismissed for every button.
                                                    showLoading()
                                                    mViewModel?.cancelOrder(
                                                            orderId,
                                                            1,
                                                            object :CallBack<Any>(){
                                                                override fun onSuccess(data: Any) {
                                                                    hideLoading()
                                                                    mActivity?.finish()
                                                                }
                                                            }
                                                    )
                                                }
                                                dialog.dismiss()
                                            }
                                    )
                                }
                            }
                    )
                }
            }
        }

    }

    /**
     * Index, into the radios passed to setRadio, of the currently selected option; the submit
     * handler branches on it.
     */
    var oldCheck = 0

    private fun setRadio(vararg radios: AppCompatCheckBox) {
        radios.forEachIndexed { index, appCompatCheckBox ->
            appCompatCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Unchecking the previous box fires its listener with isChecked false, which
                    // is ignored, so only the new index is stored. Tapping an already checked box
                    // to clear it leaves oldCheck unchanged.
                    radios[oldCheck].isChecked = false
                    oldCheck = index
                }
            }
        }
    }

}
