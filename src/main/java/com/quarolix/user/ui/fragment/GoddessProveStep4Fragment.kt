/*
 * Step-four screen whose complete button opens step one directly; unlike step three it does not
 * call navigateUp first, so this screen stays on the back stack beneath step one.
 */
package com.quarolix.user.ui.fragment

import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.user.R

class GoddessProveStep4Fragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.user_fragment_goddess_prove_step4
    }


    override fun initEvent() {
        requireView().findViewById<MaterialButton>(R.id.btnComplete)
            .setOnClickListener { view ->
                Navigation.findNavController(view)
                    .navigate(R.id.goddessProveStep1Fragment)
            }
    }
}
