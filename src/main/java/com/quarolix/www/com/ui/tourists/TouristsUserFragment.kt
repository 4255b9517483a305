/*
 * Shows a profile page for guest users. Every tappable entry except the nickname opens the login
 * flow through a single onClick. The toolbar fades in as the page scrolls. The header image and
 * the tint of two toolbar icons follow the current day or night mode.
 */
package com.quarolix.www.com.ui.tourists

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ColorUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TouristsUtils
import com.quarolix.www.com.R

class TouristsUserFragment : BaseFragment(), View.OnClickListener {


    override fun getLayout(): Int {
        return R.layout.tourists_fragment_user
    }

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, requireView().findViewById(R.id.toolbar))
        with(requireView().findViewById<LinearLayout>(R.id.toolbar)) {
            // The toolbar starts fully transparent; the scroll listener raises its alpha later.
            background.alpha = 0
        }
        // isLight is true unless the configuration reports night mode, so an undefined night mode
        // counts as light.
        val isLight = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
        requireView().findViewById<ImageView>(R.id.top_bg).setImageResource(
            if (isLight) {
                R.drawable.user_pic_bg
            } else {
                // Resource 0 clears the header image in dark mode.
                0
            }
        )
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val y = if (scrollY < 255) scrollY else 255
            with(requireView().findViewById<LinearLayout>(R.id.toolbar)) {
                background.alpha = y
            }
            // Below 50 the tint is -1, which is opaque white. From 50 upward the tint is black in
            // light mode or white in dark mode, with alpha y. For example, y = 120 in light mode
            // gives black at alpha 120.
            val color = if (y < 50) {
                -1
            } else {
                ColorUtils.setAlphaComponent(
                    if (isLight) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }, y
                )
            }
            with(ColorStateList.valueOf(color)) {
                requireView().findViewById<ImageView>(R.id.btn7).imageTintList = this
                requireView().findViewById<ImageView>(R.id.btn9).imageTintList = this
            }
        }

        requireView().findViewById<ImageView>(R.id.head).setOnClickListener(this)
        // The nickname does not go through TouristsUtils; it finishes the current activity and
        // then opens login directly.
        requireView().findViewById<TextView>(R.id.nickname).setOnClickListener {
            mActivity?.finish()
            JumpUtil.jumpLogin()
        }
        requireView().findViewById<TextView>(R.id.myAccount).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.myAttention).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.myOrder).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.joinService).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_photo).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn4).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn7).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn8).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn9).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.invBanner).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The clicked view is ignored, so every view registered with this listener leads to the
        // same login prompt.
        TouristsUtils.toLogin(mActivity)
    }
}
