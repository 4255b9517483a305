/*
 * Screen that shows the first step of the goddess verification layout; it only inflates that
 * layout and offers a static start helper, with no events or data wired.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent

import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.user.R

/**
 * 女神认证
 */
class ProveGoddessActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ProveGoddessActivity::class.java))
        }
    }

    override fun getLayout(): Int {
       return  R.layout.user_fragment_goddess_prove_step1
    }

    override fun initEventAndData() {

    }
}
