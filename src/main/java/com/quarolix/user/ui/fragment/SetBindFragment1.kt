/*
 * Displays the bound phone number passed in as the tel argument and forwards the same value to the
 * next step.
 */
package com.quarolix.user.ui.fragment

import android.os.Bundle
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.user.R

import androidx.navigation.Navigation

class SetBindFragment1 : BaseFragment() {

    override fun getLayout(): Int = R.layout.user_fragment_set_bind1

    override fun initEvent() {
        val tel = arguments?.getString("tel")
        requireView().findViewById<TextView>(R.id.tv_tel).text = "已绑定手机号${tel}"
        // Passing tel on lets the following screen know the current number; a missing argument
        // stays null through the chain.
        requireView().findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            Navigation.findNavController(it).navigate(
                R.id.setBindFragment2,
                Bundle().apply {
                    putString("tel", tel)
                }
            )
        }
    }
}
