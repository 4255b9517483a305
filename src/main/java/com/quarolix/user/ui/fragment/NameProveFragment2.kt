/*
 * Shows the RealName.Result passed in the "result" argument as read-only text: the name, a masked
 * ID number and the date. If that argument is absent, the views keep their layout defaults.
 */
package com.quarolix.user.ui.fragment

import android.widget.TextView

import com.quarolix.base.bean.user.RealName
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel

class NameProveFragment2 : MvvmFragment<ProveViewModel>() {
    override fun getViewModelClass(): Class<ProveViewModel> {
        return ProveViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_name_prove2
    }

    override fun initEvent() {
        val message:RealName.Result? = arguments?.getParcelable("result")
        if (message != null) {
            requireView().findViewById<TextView>(R.id.tvName).text = message.name
            // Keeps the first four and last four characters and puts ten asterisks in place of
            // everything between them, so both an 18-character and a 15-character number display
            // as 18 characters; the number needs at least eight characters, since the end index
            // must not be below 4.
            requireView().findViewById<TextView>(R.id.tvIDCard).text = message.idcardNumber.replaceRange(4,message.idcardNumber.length-4,"**********").toString()
            requireView().findViewById<TextView>(R.id.tv_date).text = message.date_ymd
        }
    }

}
