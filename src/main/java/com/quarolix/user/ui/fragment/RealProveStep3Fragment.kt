/*
 * Shows the final verification screen. Each of its two buttons pops three destinations off the
 * navigation back stack; the second button then opens goddessProveStep1Fragment from wherever
 * those pops land.
 */
package com.quarolix.user.ui.fragment

import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.user.R

class RealProveStep3Fragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.user_fragment_real_prove_step3
    }

    override fun initEvent() {
        // Leave all three verification steps
        requireView().findViewById<TextView>(R.id.btnComplete).setOnClickListener { view ->
            Navigation.findNavController(view).navigateUp()
            Navigation.findNavController(view).navigateUp()
            Navigation.findNavController(view).navigateUp()
        }

        // Same three pops as the complete button, so the next screen is pushed onto the stack as
        // it stood before verification began.
        requireView().findViewById<MaterialButton>(R.id.btnGoddess).setOnClickListener { view ->
            Navigation.findNavController(view).navigateUp()
            Navigation.findNavController(view).navigateUp()
            Navigation.findNavController(view).navigateUp()
            // Resolved against the destination left current after the three pops, not against this
            // fragment.
            Navigation.findNavController(view).navigate(
                R.id.goddessProveStep1Fragment
            )
        }
    }
}
