/*
 * Step-three screen whose complete button first pops this screen with navigateUp and then opens
 * step one, so pressing back from step one returns past this screen instead of to it.
 */
package com.quarolix.user.ui.fragment

import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.user.R

class GoddessProveStep3Fragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.user_fragment_goddess_prove_step3
    }

    override fun initEvent() {
        requireView().findViewById<MaterialButton>(R.id.btnComplete)
            .setOnClickListener { view ->
                Navigation.findNavController(view).navigateUp()
                Navigation.findNavController(view)
                    .navigate(R.id.goddessProveStep1Fragment)
            }
    }
}
