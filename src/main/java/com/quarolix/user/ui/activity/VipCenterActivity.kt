/*
 * Shows a VIP center screen whose toolbar button closes the activity. A ViewPager2 gets an inline
 * adapter that supplies a fixed set of three full-size ImageView pages.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.user.R

import kotlin.jvm.JvmStatic

/**
 *VIP 中心
 * */
class VipCenterActivity : BaseActivity() {
    companion object {
        /**
         * Lets Java callers write VipCenterActivity.start(context) without going through
         * Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, VipCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int = R.layout.user_activity_vip_center

    override fun initEventAndData() {
        findViewById<ImageButton>(R.id.toolbar).setOnClickListener {
            finish()
        }

        findViewById<ViewPager2>(R.id.vp2).adapter =
            object : RecyclerView.Adapter<BaseViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup, viewType: Int
                ): BaseViewHolder {
                    // Each page is a bare ImageView sized to match its parent, which is the size
                    // ViewPager2 requires of its pages.
                    return BaseViewHolder(ImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    })
                }

                // The count is fixed at three and does not depend on any data.
                override fun getItemCount(): Int = 3

                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                }

            }

    }
}
