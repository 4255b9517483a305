/*
 * Shows evaluation tags in a centered dialog and rebuilds a flow layout from the view model's
 * evaluation list each time that list emits. Each entry becomes a padded TextView labelled with
 * its text and count. Entries whose types is not "1" are drawn selected in white, while type "1"
 * entries are drawn unselected in a translucent grey.
 */
package com.quarolix.user.ui.dialog

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.internal.FlowLayout
import com.quarolix.base.bean.user.EvaluationItem
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.user.R
import com.quarolix.user.viewmodel.dialog.MyEvaViewModel
import kotlin.jvm.JvmStatic

class MyEvaDialog : MvvmDialog<MyEvaViewModel>() {

    init {
        setGravity(Gravity.CENTER).setMargin(20)
    }

    override fun getViewModelClass(): Class<MyEvaViewModel> = MyEvaViewModel::class.java

    override fun getLayout(): Int = R.layout.user_dialog_my_eva

    companion object {
        @JvmStatic
        fun newInstance():MyEvaDialog {
            val fragment = MyEvaDialog()
            return fragment
        }
    }

    override fun initEventAndData() {
       mViewModel?.let {
            // The dialog is the lifecycle owner, so updates stop with it; if evalist is null, no
            // observer is added.
            it.evalist?.observe(this, Observer<List<EvaluationItem>> {
                // Clearing first makes each emission replace the tags instead of appending; a null
                // list leaves the layout empty.
                requireView().findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
                it?.let {
                    it.forEach {
                        val view = TextView(mActivity)
                        // For example, com_text "Good" with nums 3 is shown as "Good 3".
                        view.setText(it.com_text+" ${it.nums}")
                        view.setPadding(50,10,50,10)
                        view.setBackgroundResource(R.drawable.user_order_eva_item_bg_selector)
                        view.isSelected = it.types != "1"
                        view.setTextColor(if(it.types != "1") Color.WHITE else Color.parseColor("#59cdcdcd"))
                        requireView().findViewById<FlowLayout>(R.id.flowLayout).addView(view)
                    }
                }
            })

        }
    }
}
