/*
 * Runs the second registration step, a single choice among three images. It reads the profile
 * forwarded under "registerBean". When the profile's sex is not 1, it swaps the three images and
 * the title and option labels for an alternate set; for sex 1 the layout's own content stays. The
 * current choice lives only in view visibility. Each tap hides every highlight through
 * touchSelectTag and then shows its own, and the confirm button checks those highlights before
 * forwarding the profile to registerStepPay3Fragment.
 */
package com.quarolix.www.com.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel

class RegisterStepPay2Fragment : MvvmFragment<HeadAndNameViewModel>() {

    /**
     * Assigned in initEvent before any listener that reads it is attached.
     */
    private lateinit var userProfileBean: UserProfileBean

    override fun getLayout() = R.layout.app_fragment_register_step_pay2

    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    override fun initEvent() {
        arguments?.let {
            val registerBean: UserProfileBean? = it.getParcelable("registerBean")
            registerBean?.let {
                userProfileBean = it
                // Sex 2, as set by the previous step, or any value other than 1 takes this branch.
                // The replacement texts are literal strings, not resources.
                if (userProfileBean.sex != 1) {
                    requireView().findViewById<ImageView>(R.id.image_1_select_pay2).setImageResource(R.drawable.login_like_11)
                    requireView().findViewById<ImageView>(R.id.image_2_select_pay2).setImageResource(R.drawable.login_like_12)
                    requireView().findViewById<ImageView>(R.id.image_3_select_pay2).setImageResource(R.drawable.login_like_13)

                    requireView().findViewById<TextView>(R.id.title_step_pay2).text = "你最喜欢的"
                    requireView().findViewById<TextView>(R.id.title_1_step_pay2).text = "你想在天使的面具找到什么?"
                    requireView().findViewById<TextView>(R.id.text_1_select_pay2).text = "富二代"
                    requireView().findViewById<TextView>(R.id.text_2_select_pay2).text = "企业高管"
                    requireView().findViewById<TextView>(R.id.text_3_select_pay2).text = "土豪老板"
                }
                requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view ->
                    Navigation.findNavController(view).navigateUp()
                }

                initStepShow(1)

                // All three listeners follow the same pattern: clear everything, then show this
                // option's check and cover. This keeps at most one option highlighted at a time.
                requireView().findViewById<ImageView>(R.id.image_1_select_pay2).setOnClickListener {
                    touchSelectTag()
                    requireView().findViewById<ImageView>(R.id.image_11_select_pay2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.image_cover_1_select_pay2).visibility=View.VISIBLE
                }

                requireView().findViewById<ImageView>(R.id.image_2_select_pay2).setOnClickListener {
                    touchSelectTag()
                    requireView().findViewById<ImageView>(R.id.image_21_select_pay2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.image_cover_2_select_pay2).visibility=View.VISIBLE
                }

                requireView().findViewById<ImageView>(R.id.image_3_select_pay2).setOnClickListener {
                    touchSelectTag()
                    requireView().findViewById<ImageView>(R.id.image_31_select_pay2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.image_cover_3_select_pay2).visibility=View.VISIBLE
                }

                requireView().findViewById<MaterialButton>(R.id.btn_sure_pay2).setOnClickListener {
                    // Whether an option is picked is judged only from the check images'
                    // visibility. This test must use the same ids that touchSelectTag and the tap
                    // listeners toggle.
                    if (requireView().findViewById<ImageView>(R.id.image_11_select_pay2).visibility == View.VISIBLE
                            || requireView().findViewById<ImageView>(R.id.image_21_select_pay2).visibility == View.VISIBLE
                            || requireView().findViewById<ImageView>(R.id.image_31_select_pay2).visibility == View.VISIBLE
                    ) {
                        // If mActivity is null, the tap does nothing. Otherwise the profile is
                        // forwarded under the same key this fragment read it from.
                        mActivity?.let {
                            val navController = Navigation.findNavController(
                                    it,
                                    R.id.nav_main_fragment
                            )
                            val bundle = Bundle()
                            bundle.putParcelable("registerBean", userProfileBean)
                            navController.navigate(R.id.registerStepPay3Fragment, bundle)
                        }
                    } else {
                        // Shown when no option is highlighted; the screen stays on this step.
                        ToastUtils.showShort("请选择你的喜好!")
                    }
                }
            }
        }
    }

    /**
     * Hides all three check images and all three covers. It is called before showing one option,
     * so the previous choice is dropped.
     */
    private fun touchSelectTag() {
        requireView().findViewById<ImageView>(R.id.image_11_select_pay2).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_21_select_pay2).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_31_select_pay2).visibility = View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.image_cover_1_select_pay2).visibility=View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_cover_2_select_pay2).visibility=View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.image_cover_3_select_pay2).visibility=View.INVISIBLE
    }

    /**
     * Sets the first indicator's image to login_steps_02 and labels the second and third
     * indicators 2 and 3. The inner ids repeat across the indicators, so each lookup goes through
     * that indicator's container view first.
     */
    private fun initStepShow(step: Int) {
        requireView().findViewById<View>(R.id.step_pay_1).findViewById<ImageView>(R.id.app_login_step).setImageResource(R.drawable.login_steps_02)
        requireView().findViewById<View>(R.id.step_pay_2).findViewById<TextView>(R.id.app_login_step_text).text = "2"
        requireView().findViewById<View>(R.id.step_pay_3).findViewById<TextView>(R.id.app_login_step_text).text = "3"
    }
}
