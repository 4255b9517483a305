/*
 * A bottom-aligned dialog lets the user pick one price from a list that
 * CreateOrderViewModel.proPriceListAsync loads, shown in a number picker. Confirming passes the
 * chosen OrderPrice to the registered callback and then dismisses. Arguments written by
 * newInstance carry the type, product id, length, drink flag, a start-index offset, the fee rate
 * and a count. The field result is the shared selected index: init sets it, initEventAndData
 * shifts it, the picker updates it, and both showPrice and the confirm button read it. For type 0
 * a total is computed from the selected price; type 1 changes the labels and hides the total.
 */
package com.quarolix.order.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.quarolix.base.bean.order.OrderPrice
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.widget.nuberpicker.MNumberPicker
import com.quarolix.order.R
import com.quarolix.order.create.CreateOrderViewModel

class CreateOrderRewardDialog : MvvmDialog<CreateOrderViewModel>() {
    /**
     * Index into the loaded price array; other classes can read it but only this dialog can change
     * it.
     */
    var result: Int = 0
        private set
    private var callback: ((OrderPrice) -> Unit)? = null

    init {
        setGravity(Gravity.BOTTOM)
        // The default selection is the second entry; for example, priceAddIndex 2 moves it to
        // index 3.
        result = 1
    }

    override fun getLayout(): Int {
        return R.layout.order_dialog_create_order_reward
    }

    /**
     * Returns this so the call can be chained before show.
     */
    fun setOnCallbackListener(dialogCallback: (OrderPrice) -> Unit): CreateOrderRewardDialog {
        this.callback = dialogCallback
        return this
    }

    override fun initEventAndData() {
        // Without arguments, nothing is loaded and only the cancel button gets a listener.
        arguments?.let {
            val type = it.getInt("type", 0)
            val proId = it.getString("pro_id")
            // Missing int keys read as 0, which is what newInstance leaves behind for null
            // optional values.
            val proLength = it.getInt("pro_length")
            val priceAddIndex = it.getInt("priceAddIndex")
            result += priceAddIndex
            // The load is asynchronous. The picker and the confirm listener are set up only when
            // data arrives, after the label setup below has already run.
            mViewModel?.proPriceListAsync(
                type,
                proId,
                proLength,
                it.getInt("is_drink"),
                CallBack.Builder<Array<OrderPrice>>({ data: Array<OrderPrice> ->
                    if (requireView().findViewById<TextView>(R.id.btn_sure) != null) {
                        // A missing rate reads as 0.0, meaning no fee, and a missing num reads as
                        // 1.
                        initDurationPicker(
                            type,
                            proId,
                            proLength,
                            it.getDouble("rate", 0.0),
                            it.getInt("num", 1),
                            data
                        )
                        // The confirm button gets its listener only here, once the price array
                        // exists.
                        requireView().findViewById<TextView>(R.id.btn_sure).setOnClickListener(
                            View.OnClickListener {
                                // getOrNull means an index outside the array invokes no callback,
                                // but the dialog still dismisses.
                                data.getOrNull(result)?.let { price -> callback?.invoke(price) }
                                dismiss()
                            })
                    }
                })
            )

            // Labels depend only on type and proId, so they are set right away, without waiting
            // for prices.
            if (type == 1) {
                requireView().findViewById<TextView>(R.id.tv2)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.base_ic_x_coin_ss,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tv1).setText("每分钟")
                requireView().findViewById<TextView>(R.id.tv2).setText("")
                requireView().findViewById<TextView>(R.id.tv_order_price).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_order_price).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv2)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                // This is the same id test that showPrice uses to switch to per-hour pricing.
                if (proId != null && proId.contains("9")) {
                    requireView().findViewById<TextView>(R.id.tv1).setText("每小时")
                    requireView().findViewById<TextView>(R.id.tv2).setText("元/人")
                } else {
                    requireView().findViewById<TextView>(R.id.tv1).setText("每人")
                    requireView().findViewById<TextView>(R.id.tv2).setText("元")
                }
            }
        }

        // Cancel closes the dialog without invoking the callback.
        requireView().findViewById<TextView>(R.id.btn_cancel)
            .setOnClickListener(View.OnClickListener { dismiss() })
    }

    fun initDurationPicker(
        type: Int,
        proId: String?,
        proLength: Int,
        rate: Double,
        num: Int,
        price: Array<OrderPrice>?
    ) {
        // With no prices the picker stays unconfigured, and confirm later just dismisses.
        if (price.isNullOrEmpty()) return
        val priceStr: Array<String?> = arrayOfNulls(price!!.size)
        for (i in priceStr.indices) {
            priceStr[i] = ""
        }

        var i = 0
        // Each picker label is the video_price of the entry in the same position, so the picker
        // value equals the array index used by confirm.
        for (item in price) {
            priceStr[i++] = item.video_price
        }

        requireView().findViewById<MNumberPicker>(R.id.pricePicker)
            .setDisplayedValues(priceStr as Array<out String>)
        requireView().findViewById<MNumberPicker>(R.id.pricePicker).minValue = 0
        // With five prices, for example, the picker range is 0 to 4.
        requireView().findViewById<MNumberPicker>(R.id.pricePicker).maxValue = price.size - 1
        requireView().findViewById<MNumberPicker>(R.id.pricePicker).value = result
        // Reading the value back stores whatever index the picker actually accepted for the
        // requested result.
        result = requireView().findViewById<MNumberPicker>(R.id.pricePicker).value
        // Wrapping is turned off only after the values and range are set.
        requireView().findViewById<MNumberPicker>(R.id.pricePicker).wrapSelectorWheel = false
        requireView().findViewById<MNumberPicker>(R.id.pricePicker)
            .setOnValueChangedListener(NumberPicker.OnValueChangeListener { numberPicker, oldVal, newVal ->
                result = newVal
                // result is updated before showPrice runs, so the total reflects the new
                // selection.
                numberPicker.performClick()
                showPrice(type, proId, proLength, rate, num, priceStr as Array<String>?)
            })
        // setSelectionDividerHeight is available only from API 29, so older devices keep the
        // default divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireView().findViewById<MNumberPicker>(R.id.pricePicker).setSelectionDividerHeight(1)
        }
        // This shows the total for the initial selection before any scrolling.
        showPrice(type, proId, proLength, rate, num, priceStr as Array<String>?)
    }

    private fun showPrice(
        type: Int,
        proId: String?,
        proLength: Int,
        rate: Double,
        num: Int,
        priceStr: Array<String>?
    ) {
        // Only type 0 shows a total; for other types tv_order_price keeps its current text.
        if (type != 0) return
        try {
            // For example, price "50" with num 2 and rate 0.1 gives about 110; if proId contains
            // "9" and proLength is 90, that becomes 165.
            var price = priceStr!![result].toDouble() * num * (1 + rate)
            // products whose id contains "9" are priced per hour of the booked length
            if (proId != null && proId.contains("9")) {
                price = price * proLength / 60
            }
            // The amount is truncated toward zero by toInt, so 164.9 shows as 164. SpanUtils
            // applies the colour to the last appended span, the fee text.
            SpanUtils.with(requireView().findViewById(R.id.tv_order_price))
                .append("订单金额：")
                .append(price.toInt().toString())
                .append("元")
                .append("(含" + (rate * 100).toInt() + "%手续费)")
                .setForegroundColor(
                    SkinManager.getInstance().getColor(R.color.text_black2)
                )
                .create()
        } catch (e: Exception) {
        }
    }

    override fun getViewModelClass(): Class<CreateOrderViewModel> {
        return CreateOrderViewModel::class.java
    }

    companion object {
        /**
         * Null optional arguments are left out of the bundle, so readers fall back to their
         * defaults: rate 0.0, num 1, and 0 for the other ints.
         */
        @JvmStatic
        fun newInstance(
            type: Int,
            pro_id: String? = null,
            pro_length: Int? = null,
            is_drink: Int? = null,
            priceAddIndex: Int? = null,
            rate: Double? = null,
            num: Int? = null
        ): CreateOrderRewardDialog {
            val dialog = CreateOrderRewardDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("pro_id", pro_id)
            pro_length?.let { bundle.putInt("pro_length", it) }
            is_drink?.let { bundle.putInt("is_drink", it) }
            priceAddIndex?.let { bundle.putInt("priceAddIndex", it) }
            rate?.let { bundle.putDouble("rate", it) }
            num?.let { bundle.putInt("num", it) }
            dialog.arguments = bundle
            return dialog
        }
    }
}
