/*
 * Bottom-sheet dialog for choosing the demand options of a new order: the head count from 1 to 10,
 * a drink switch and an anonymous switch, with the user's stored sex shown as text. newInstance
 * packs the starting CallbackData and two flags into the arguments, and initEventAndData reads
 * them back to set up the views. The same CallbackData object is edited while the dialog is open.
 * The VIP level that gates the anonymous switch comes from the view model's themeList, which
 * onResume asks to load. On confirm, the edited data goes to the listener given to
 * setOnCallbackListener.
 */
package com.quarolix.order.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.dialog.VipHintDialog
import com.quarolix.order.R
import com.quarolix.order.create.CreateOrderViewModel

class CreateOrderDemandDialog :
    MvvmDialog<CreateOrderViewModel>() {

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getViewModelClass(): Class<CreateOrderViewModel> {
        return CreateOrderViewModel::class.java
    }

    /**
     * Working copy read from the arguments; the stepper changes number at once, and the switches
     * are copied in only on confirm.
     */
    private lateinit var result: CallbackData

    private var rsp: ((CallbackData) -> Unit)? = null

    fun setOnCallbackListener(dialogCallback: (CallbackData) -> Unit): CreateOrderDemandDialog {
        rsp = dialogCallback
        return this
    }

    override fun getLayout(): Int = R.layout.order_dialog_create_order_demand

    override fun initEventAndData() {
        view.findViewById<TextView>(R.id.sex).text =
            if (XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex == 1) {
                "女"
            } else {
                "男"
            }
        // With no "result" argument, the defaults are one person, no drink, not anonymous and VIP
        // level 0.
        result = arguments?.getParcelable<CallbackData>("result") ?: CallbackData(1, 0, 0, 0)
        // A missing flag reads as false here, but the test is != false, so the drink switch is
        // shown unless the caller passed false.
        if (arguments?.getBoolean("isShowDrink") != false) {
            view.findViewById<Switch>(R.id.switch1).visibility = View.VISIBLE
        }
        view.findViewById<Switch>(R.id.switch1).isChecked = result.drink == 1
        // Turning anonymous on with vipLevel 0 flips the switch back and shows the VIP hint.
        // Because this listener is attached before the checked state is restored below, restoring
        // anonymous=1 also runs this check with the vipLevel known at that moment.
        view.findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                if (result.vipLevel == 0){
                    buttonView.isChecked = false
                    VipHintDialog.newInstance("开通VIP即可发布匿名订单\n保持神秘，让她意想不到！").show(childFragmentManager)
                }
            }
        }
        view.findViewById<Switch>(R.id.switch2).isChecked = result.anonymous == 1
        view.findViewById<TextView>(R.id.number).text = result.number.toString()
        // The stepper keeps number in 1..10; each button is shown only when it can still move away
        // from its bound.
        if (result.number != 10) view.findViewById<TextView>(R.id.numberAdd).visibility =
            View.VISIBLE
        if (result.number != 1) view.findViewById<TextView>(R.id.numberSub).visibility =
            View.VISIBLE

        // Runs after the stepper setup, so with a target the stepper and hasTargetGroup stay
        // hidden whatever the count is.
        if (arguments?.getBoolean("hasTarget") == true) {
            view.findViewById<TextView>(R.id.numberAdd).visibility = View.GONE
            view.findViewById<TextView>(R.id.numberSub).visibility = View.GONE
            view.findViewById<Group>(R.id.hasTargetGroup).visibility = View.GONE
        }
        // vipLevel is filled in from the server response that onResume requests.
        mViewModel?.themeList?.observe(this){
            result.vipLevel = it.vip_level
        }
        view.findViewById<TextView>(R.id.numberAdd).setOnClickListener {
            if (result.number < 10) {
                result.number++
                view.findViewById<TextView>(R.id.number).text = result.number.toString()
                // Only the step to 10 hides "+" (INVISIBLE keeps its space), and only the step
                // from 1 to 2 brings back "-".
                when (result.number) {
                    10 -> {
                        it.visibility = View.INVISIBLE
                    }
                    2 -> {
                        view.findViewById<TextView>(R.id.numberSub).visibility = View.VISIBLE
                    }
                }
            }
        }

        view.findViewById<TextView>(R.id.numberSub).setOnClickListener {
            if (result.number > 1) {
                result.number--
                view.findViewById<TextView>(R.id.number).text = result.number.toString()
                // Mirror of "+": going down to 1 hides "-", and going from 10 to 9 brings back
                // "+".
                when (result.number) {
                    1 -> {
                        it.visibility = View.INVISIBLE
                    }
                    9 -> {
                        view.findViewById<TextView>(R.id.numberAdd).visibility = View.VISIBLE
                    }
                }
            }
        }

        view.findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            result.drink = if (view.findViewById<Switch>(R.id.switch1).isChecked) 1 else 0
            result.anonymous = if (view.findViewById<Switch>(R.id.switch2).isChecked) 1 else 0
            rsp?.invoke(result)
            dismiss()
        }

        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {

            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        mViewModel?.getThemeList_2()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            hasTarget: Boolean,
            isShowDrink: Boolean,
            result: CallbackData
        ): CreateOrderDemandDialog {
            return CreateOrderDemandDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("hasTarget", hasTarget)
                    putBoolean("isShowDrink", isShowDrink)
                    putParcelable("result", result)
                }
            }
        }
    }

    /**
     * Fields hold flags as 1/0 ints; number is the head count.
     */
    data class CallbackData(
        var number: Int,
        var drink: Int,
        var anonymous: Int,
        var vipLevel: Int,
    ) : Parcelable {
        /**
         * Reads must keep the same order as writeToParcel: number, drink, anonymous, vipLevel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(number)
            parcel.writeInt(drink)
            parcel.writeInt(anonymous)
            parcel.writeInt(vipLevel)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CallbackData> {
            override fun createFromParcel(parcel: Parcel): CallbackData {
                return CallbackData(parcel)
            }

            override fun newArray(size: Int): Array<CallbackData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
