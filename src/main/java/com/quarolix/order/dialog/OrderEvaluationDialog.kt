/*
 * A dialog anchored to the bottom lets the user rate an order by choosing one tag and submitting
 * it. Tags come from the view model's observed list and are built as TextViews inside a
 * FlowLayout. Each TextView's tag holds the tag's types value, which the good and bad toggles use
 * through resetFlow to show one group at a time. The chosen tag id sits in the shared result
 * array, which the tag click handlers, resetFlow and the submit button all read or clear. Create
 * the dialog with newInstance so the order id read on submit is in its arguments.
 */
package com.quarolix.order.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.FlowLayout
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.order.R
import com.quarolix.order.list.OrderEvaluationModel

class OrderEvaluationDialog : MvvmDialog<OrderEvaluationModel>() {


    /**
     * These are three slots for selected tag ids. The click handlers only ever fill slot 0, while
     * clearing and the empty check on submit look at all three.
     */
    private val result = arrayOfNulls<String>(3)
    /**
     * This receives 1 after submission. It stays null until setOnCallbackListener is called, and
     * while it is null the invocation is skipped.
     */
    private var submitCallback: ((Int) -> Unit)? = null

    override fun getViewModelClass(): Class<OrderEvaluationModel> {
        return OrderEvaluationModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.order_dialog_order_evaluation
    }

    /**
     * Returns this so the call can be chained onto newInstance before the dialog is shown.
     */
    fun setOnCallbackListener(dialogCallback: (Int) -> Unit): OrderEvaluationDialog {
        this.submitCallback = dialogCallback
        return this
    }

    override fun initEventAndData() {
        // Each emission rebuilds the tags from scratch, and the old views are removed first, so
        // repeated emissions never stack duplicates.
        mViewModel?.listData?.observe(this, Observer { listData ->
            view!!.findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
            // Counts the tags whose types is not "1". These start hidden, so only the "1" group
            // shows at first.
            var badEvaNum = 0
            listData?.let {
                for (activeBean in it) {
                    val textView = TextView(mActivity)
                    textView.text = activeBean.com_text
                    // The types value becomes the view tag that resetFlow compares against "1" or
                    // "2".
                    textView.tag = activeBean.types
                    textView.setPadding(50, 10, 50, 10)
                    textView.setBackgroundResource(R.drawable.user_order_eva_item_bg_selector)
                    textView.setTextColor(SkinManager.getInstance().getColorStateList(R.color.base_filter_near_radiobutton_text_color))
                    if (activeBean.types != "1") {
                        textView.visibility = View.GONE
                        badEvaNum++
                    }
                    // If tag A is held and B is clicked, a toast appears, B toggles on, every
                    // child is deselected, result[0] becomes B's id and B is selected again. B
                    // ends up as the only selection.
                    textView.setOnClickListener similar@ { v: View ->
                        if (!v.isSelected && result[0] != null) {
                            ToastUtils.showShort("最多评价1个标签哦")
                        }
                        v.isSelected = !v.isSelected
                        val currentId: String? = activeBean.id
                        if (v.isSelected) {
                            if (result[0] == null) {
                                result[0] = currentId
                            } else {
                                // only one tag may be selected: clear the others first
                                val flowLayout = view!!.findViewById<FlowLayout>(R.id.flowLayout)
                                for (j in 0 until flowLayout.childCount) {
                                    val childAt = flowLayout.getChildAt(j)
                                    childAt.isSelected = false
                                }
                                result[0] = currentId
                                v.isSelected = true
                            }
                        } else {
                            // Deselecting clears whichever slot holds this id. Since only slot 0
                            // is filled, clicking the held tag again empties the selection.
                            if (currentId == result[0]) {
                                result[0] = null
                            } else if (currentId == result[1]) {
                                result[1] = null
                            } else if (currentId == result[2]) {
                                result[2] = null
                            }
                        }
                    }
                    view!!.findViewById<FlowLayout>(R.id.flowLayout).addView(textView)
                }
            }
            // With no tag outside the "1" group there is nothing to switch to, so both the good
            // and the bad toggles are hidden.
            if (badEvaNum == 0) {
                view!!.findViewById<TextView>(R.id.good).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.bad).visibility = View.GONE
            }
        })
        val yellowColor = Color.parseColor("#ffec706e")
        val grayColor = Color.parseColor("#929292")
        // The good and bad toggles swap the highlight and gray colours between the two labels,
        // then show only the matching tag group.
        view!!.findViewById<TextView>(R.id.good).setOnClickListener { v: View? ->
            view!!.findViewById<TextView>(R.id.good).setTextColor(yellowColor)
            view!!.findViewById<TextView>(R.id.bad).setTextColor(grayColor)
            // compoundDrawableTintList exists only from API 23 (Android M), so on older devices
            // only the text colour changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view!!.findViewById<TextView>(R.id.good).compoundDrawableTintList =
                    ColorStateList.valueOf(yellowColor)
                view!!.findViewById<TextView>(R.id.bad).compoundDrawableTintList =
                    ColorStateList.valueOf(grayColor)
            }
            resetFlow("1")
        }
        view!!.findViewById<TextView>(R.id.bad).setOnClickListener { v: View? ->
            view!!.findViewById<TextView>(R.id.good).setTextColor(grayColor)
            view!!.findViewById<TextView>(R.id.bad).setTextColor(yellowColor)
            //控制drawable的颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view!!.findViewById<TextView>(R.id.good).compoundDrawableTintList =
                    ColorStateList.valueOf(grayColor)
                view!!.findViewById<TextView>(R.id.bad).compoundDrawableTintList =
                    ColorStateList.valueOf(yellowColor)
            }
            resetFlow("2")
        }
        view!!.findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener { v: View ->
            if (result[0] == null && result[1] == null && result[2] == null) {
                ToastUtils.showShort("请选择标签！")
                return@setOnClickListener
            }
            // The button stays deselected while the request is pending. The second lambda given to
            // CallBack.Builder selects it again, and the first lambda reports 1 to the host and
            // dismisses.
            v.isSelected = false
            // The slots are sent as contentToString text, for example "[42, null, null]" when tag
            // id 42 is chosen.
            mViewModel?.evaluationSendAsync(
                arguments?.getString("orderId"),
                result.contentToString(),
                CallBack.Builder({
                    submitCallback?.invoke(1)
                    dismiss()
                    },
                    {
                        v.isSelected = true
                    })
            )
        }
        view!!.findViewById<ImageButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Clears all three slots and every view's selection, then shows only the views whose tag
     * equals type. For example, resetFlow("2") hides every "1" tag, so switching groups always
     * drops an earlier choice.
     */
    private fun resetFlow(type: String) {
        result[0] = null
        result[1] = null
        result[2] = null
        view!!.findViewById<FlowLayout>(R.id.flowLayout).forEach {
            it.isSelected = false
            if (it.tag != type) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(orderId: String?): OrderEvaluationDialog {
            val fragment = OrderEvaluationDialog()
            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        // Anchors the dialog to the bottom and sets its size through the base dialog at
        // construction.
        setGravity(Gravity.BOTTOM).setSize(0, 350)
    }
}
