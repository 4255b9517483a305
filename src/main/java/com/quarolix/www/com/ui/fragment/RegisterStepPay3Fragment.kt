/*
 * Shows one registration step where the user must pick one of three image options before
 * continuing. initEvent reads the UserProfileBean passed under "registerBean", may swap the option
 * images and labels based on its sex field, sets the step indicators and wires all click
 * listeners. The selection exists only as view visibility. Tapping an option clears every marker
 * through touchSelectTag and then shows that option's two markers. The confirm button checks those
 * markers and forwards the same bean, under the same key, to registerStepPay4Fragment.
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

class RegisterStepPay3Fragment : MvvmFragment<HeadAndNameViewModel>() {
    /**
     * Assigned only when the argument is present; without it no listener is wired, so nothing
     * reads this uninitialized.
     */
    private lateinit var userProfileBean: UserProfileBean
    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java

    }

    override fun getLayout(): Int {
        return R.layout.app_fragment_register_step_pay3
    }

    override fun initEvent() {
        // If arguments or the bean are missing, the whole block is skipped: no listeners and no
        // indicator changes. Every view!! assumes initEvent runs after the fragment's view exists.
        arguments?.getParcelable<UserProfileBean>("registerBean")?.let {
            this.userProfileBean = it
            // Any sex value other than 1 swaps in the alternate images and texts; a value of 1
            // keeps whatever the layout defines.
            if(1 != userProfileBean.sex)
            {
                view!!.findViewById<ImageView>(R.id.image_1_select_pay2)
                    .setImageResource(R.drawable.login_like_14)
                view!!.findViewById<ImageView>(R.id.image_2_select_pay2)
                    .setImageResource(R.drawable.login_like_15)
                view!!.findViewById<ImageView>(R.id.image_3_select_pay2)
                    .setImageResource(R.drawable.login_like_16)
                view!!.findViewById<TextView>(R.id.title_step_pay2).text = "你最喜欢的"
                view!!.findViewById<TextView>(R.id.title_1_step_pay2).text = "你喜欢那种类型?"
                view!!.findViewById<TextView>(R.id.text_1_select_pay2).text = "简单直接"
                view!!.findViewById<TextView>(R.id.text_2_select_pay2).text = "成熟稳重"
                view!!.findViewById<TextView>(R.id.text_3_select_pay2).text = "阳光善良"
            }
            // Going up pops back to the previous registration step without passing anything back.
            view!!.findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener {
                    Navigation.findNavController(it).navigateUp()
                }
            initStepShow(2)

            // All three option listeners follow one pattern: clear all six markers, then show this
            // option's check and cover, so at most one option is marked at a time.
            view!!.findViewById<ImageView>(R.id.image_1_select_pay2).setOnClickListener {
                touchSelectTag()
                view!!.findViewById<ImageView>(R.id.image_11_select_pay2).visibility =
                    View.VISIBLE
                view!!.findViewById<ImageView>(R.id.image_cover_1_select_pay2).visibility =
                    View.VISIBLE
            }
            view!!.findViewById<ImageView>(R.id.image_2_select_pay2).setOnClickListener {
                touchSelectTag()
                view!!.findViewById<ImageView>(R.id.image_21_select_pay2).visibility =
                    View.VISIBLE
                view!!.findViewById<ImageView>(R.id.image_cover_2_select_pay2).visibility =
                    View.VISIBLE
            }
            view!!.findViewById<ImageView>(R.id.image_3_select_pay2).setOnClickListener {
                touchSelectTag()
                view!!.findViewById<ImageView>(R.id.image_31_select_pay2).visibility =
                    View.VISIBLE
                view!!.findViewById<ImageView>(R.id.image_cover_3_select_pay2).visibility =
                    View.VISIBLE
            }

            view!!.findViewById<MaterialButton>(R.id.btn_sure_pay2)
                .setOnClickListener {
                    // Passes when at least one check marker is VISIBLE; touchSelectTag ensures no
                    // more than one is.
                    if (view!!.findViewById<ImageView>(R.id.image_11_select_pay2).visibility != View.VISIBLE &&
                        view!!.findViewById<ImageView>(R.id.image_21_select_pay2).visibility != View.VISIBLE
                        && view!!.findViewById<ImageView>(R.id.image_31_select_pay2).visibility != View.VISIBLE) {
                        ToastUtils.showShort("请选择你喜欢的类型!")
                        return@setOnClickListener
                    }

                    // Navigates through the activity's nav host rather than this view; if
                    // mActivity is null, the tap does nothing.
                    mActivity?.let { it1 ->
                        Navigation.findNavController(it1, R.id.nav_main_fragment)
                            .navigate(R.id.registerStepPay4Fragment, Bundle().apply {
                                putParcelable("registerBean", userProfileBean)
                            })
                    }
                }
        }
    }

    /**
     * INVISIBLE keeps each marker's layout space, so the options do not shift when the selection
     * changes. The confirm check compares only against VISIBLE, so these markers count as
     * unselected.
     */
    private fun touchSelectTag() {
        view!!.findViewById<ImageView>(R.id.image_11_select_pay2).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.image_21_select_pay2).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.image_31_select_pay2).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.image_cover_1_select_pay2).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.image_cover_2_select_pay2).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.image_cover_3_select_pay2).visibility = View.INVISIBLE

    }

    /**
     * Each step_pay_N is a container holding the same inner ids, so each lookup is scoped to its
     * container first. The first two indicators get the same drawable, and the second and third
     * are labelled "2" and "3".
     */
    private fun initStepShow(step: Int) {
        view!!.findViewById<View>(R.id.step_pay_1)
            .findViewById<ImageView>(R.id.app_login_step)
            .apply {
                setImageResource(R.drawable.login_steps_02)
            }
        view!!.findViewById<View>(R.id.step_pay_2)
            .findViewById<ImageView>(R.id.app_login_step)
            .apply {
                setImageResource(R.drawable.login_steps_02)
            }
        view!!.findViewById<View>(R.id.step_pay_2)
            .findViewById<TextView>(R.id.app_login_step_text).apply {
                text = "2"
            }
        view!!.findViewById<View>(R.id.step_pay_3)
            .findViewById<TextView>(R.id.app_login_step_text).apply {
                text = "3"
            }
    }
}
