/*
 * Dialog that explains why payment is needed. It holds no state, and its close icon and confirm
 * button both just dismiss it.
 */
package com.quarolix.www.com.ui.fragment

import android.view.View
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel

/**
 * 为什么付费说明弹窗
 */
class WhyPayFragment : MvvmDialog<HeadAndNameViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(): WhyPayFragment{

            // Creates the dialog without an arguments bundle, since nothing is passed in.
            val fragment= WhyPayFragment()
            return fragment
        }
    }

    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    /**
     * 初始化视图或事件
     */
    override fun initEventAndData() {
        // Listeners are attached through requireView(), so this must run after the dialog's view
        // exists; both controls behave the same way.
        requireView().findViewById<ImageView>(R.id.cardView_close).also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    dismiss()
                }
            })

        }
        requireView().findViewById<MaterialButton>(R.id.btn_sure_know).also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    dismiss()
                }
            })
        }
    }

    override fun getLayout(): Int {
        return R.layout.app_fragment_why_pay
    }
}
