/*
 * Runs the first registration step. It reads the profile passed in under "registerBean" and lets
 * the user tap one of two images, which sets the profile's sex field to 1 or 2. It then asks for
 * confirmation in a dialog. The tapped choice is shown only by making that image's select and
 * cover overlays visible, and backStep hides them again. On a positive answer, the same profile
 * object goes under the same key to registerStepPay2Fragment through the activity's
 * nav_main_fragment controller.
 */
package com.quarolix.www.com.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.utils.DialogUtil
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel

class RegisterStepPay1Fragment : MvvmFragment<HeadAndNameViewModel>() {
    override fun getLayout() = R.layout.app_fragment_register_step_pay1

    /**
     * Assigned in initEvent before any click listener is attached, so nextStep can write to it.
     * The listeners exist only when the argument was present.
     */
    private lateinit var userProfileBean: UserProfileBean

    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    override fun initEvent() {
        arguments?.let {
            val registerBean: UserProfileBean? = it.getParcelable("registerBean")
            registerBean?.let {
                userProfileBean=it
                requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view ->
                    Navigation.findNavController(view).navigateUp()
                }

                requireView().findViewById<ImageView>(R.id.image_man_step_pay1).setOnClickListener {
                    nextStep(1)
                }

                requireView().findViewById<ImageView>(R.id.image_woman_step_pay1).setOnClickListener {
                    nextStep(2)
                }
            }
        }
    }

    /**
     * Clears both highlights first, so only the tapped image stays marked. For example, tapping
     * the woman image after the man image leaves only the woman overlays visible. sex is stored on
     * the profile before the dialog opens, so it keeps that value even if the user declines.
     */
    private fun nextStep(sex: Int) {
        backStep()
        if (sex == 1) {
            requireView().findViewById<ImageView>(R.id.image_man_select_step_pay1).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.image_cover_man_step_pay1).visibility=View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.image_woman_select_step_pay1).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.image_cover_woman_step_pay1).visibility=View.VISIBLE
        }
        userProfileBean.sex = sex
        DialogUtil.showAlertDialogNew({ dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mActivity?.let {
                    val navController = Navigation.findNavController(
                            it,
                            R.id.nav_main_fragment
                    )
                    val bundle = Bundle()
                    bundle.putParcelable("registerBean", userProfileBean)
                    navController.navigate(R.id.registerStepPay2Fragment, bundle)
                }
            } else {
                // A non-positive button only removes the highlight and stays on this step.
                backStep()
            }
        })
    }

    private fun backStep() {
        requireView().findViewById<ImageView>(R.id.image_man_select_step_pay1).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_cover_man_step_pay1).visibility=View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_woman_select_step_pay1).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_cover_woman_step_pay1).visibility=View.INVISIBLE
    }
}
