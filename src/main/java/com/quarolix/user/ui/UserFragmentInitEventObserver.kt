/*
 * Reacts to each new UserDetail by repainting the user profile screen: it stops the loading and
 * pull-to-refresh indicators, may show a once-a-day verification prompt, then fills the header,
 * badges, menu entries, photo strip, counters and banner. Every view except the three passed in is
 * looked up through the fragment's view on each call, so the observer must only receive data while
 * that view exists. Branches key on user_type (2 versus anything else), sex (1 versus anything
 * else), vip_level, server_level and goddess_real. Most branches set visibility explicitly, so a
 * later emission with different values overwrites the earlier look, and the click listeners
 * attached here hold either this observer or the current data.
 */
package com.quarolix.user.ui

import android.graphics.Color
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.SPUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import java.util.Calendar

class UserFragmentInitEventObserver : Observer<UserDetail> {
    private val fragment: UserFragment
    private val userType: ImageView
    private val goddessFlag: TextView
    private val realityFlag: TextView

    /**
     * Takes realityFlag before goddessFlag; a caller passing the two TextViews in the other order
     * would swap which badge shows for goddess_real.
     */
    constructor(fragment: UserFragment, userType: ImageView, realityFlag: TextView, goddessFlag: TextView) {
        this.fragment = fragment
        this.userType = userType
        this.realityFlag = realityFlag
        this.goddessFlag = goddessFlag
    }


    /**
     * requireView() throws IllegalStateException when the fragment has no view, so a delivery
     * after the view is destroyed fails on the first lookup.
     */
    override fun onChanged(data: UserDetail) {
        fragment.hideLoading()
        // finishRefresh only runs when a pull-to-refresh is in progress; a plain load leaves the
        // layout alone.
        if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        // Only accounts whose user_type is not 2 and whose sex is not 1 can reach the prompt.
        if (data.user_type != 2 && data.sex != 1) {
            // The verification prompt is shown at most once per day
            val calendar: Calendar = Calendar.getInstance()
            // Calendar.MONTH is zero-based, so the key is not a calendar date as written (January
            // gives month 0); it only has to differ from one day to the next for the equality
            // check below.
            val today = calendar.get(Calendar.YEAR).toString() + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
            val lastday: String = SPUtils.getInstance("base").getString("guideProve", "")
            if (lastday != today) {
                // The day is stored before the dialog appears, so dismissing or ignoring it still
                // counts as shown for today; clearing the "base" store brings it back.
                SPUtils.getInstance("base").put("guideProve", today)
                DialogUtil.showAlertDialog(
                    fragment.mActivity,
                    "提示",
                    "通过真人认证后，就可以开始赚钱啦",
                    "立即认证",
                    "错过机会",
                    false,
                    listener = UserFragmentInitEventAuthDialogListener(this)
                )
            }
        }
        GlideUtils.loadHead(fragment.requireView().findViewById<ImageView>(R.id.head), signature = data.header_version)
        fragment.requireView().findViewById<TextView>(R.id.nickname).text = data.nickname
        fragment.requireView().findViewById<TextView>(R.id.nickname).tag = data.user_type
        fragment.requireView().findViewById<TextView>(R.id.id_no).text = String.format("ID：%s",data.id_no)
        // sex 1 hides the attention entry but keeps its space (INVISIBLE); any other value
        // relabels that entry with its own icon and a click listener bound to this observer, and
        // removes the follow button.
        if(data.sex == 1){
            fragment.requireView().findViewById<TextView>(R.id.myAttention).visibility = View.INVISIBLE
            fragment.requireView().findViewById<TextView>(R.id.myAccount).text = "我的帐户"
            fragment.requireView().findViewById<TextView>(R.id.realTips).visibility = View.INVISIBLE
        }else{
            fragment.requireView().findViewById<TextView>(R.id.myAccount).text = "帐户与赚钱"
            fragment.requireView().findViewById<Button>(R.id.follow).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.myAttention).text = "认证中心"
            fragment.requireView().findViewById<TextView>(R.id.myAttention).setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.user_main_ic_attention,0,0)
            fragment.requireView().findViewById<TextView>(R.id.myAttention).setOnClickListener(UserFragmentInitEventAttentionListener(this))
        }

        // Runs on every pass, after myAttention's listener may have been replaced above.
        HookViewClickUtil.hookView(fragment.requireView().findViewById<TextView>(R.id.myAttention))
        if(data.user_type == 2){
            fragment.requireView().findViewById<TextView>(R.id.joinService).visibility = View.INVISIBLE
            this.userType.visibility = View.GONE
            // server_level 1, 2 and 3 each map to their own image, and any other value, including
            // 0, falls back to the level-1 image. The image is set while the view is GONE, so it
            // only shows if something else makes userType visible.
            this.userType.setImageResource(
                when(data.server_level){
                    1 -> R.drawable.user_type2_1
                    2 -> R.drawable.user_type2_2
                    3 -> R.drawable.user_type2_3
                    else ->  R.drawable.user_type2_1
                }
            )
            // Exactly one of the two flags is visible afterwards: goddess_real 1 shows
            // goddessFlag, any other value shows realityFlag, and the visible one is marked
            // selected.
            if(data.goddess_real == 1){
                this.realityFlag.visibility = View.GONE
                this.goddessFlag.visibility = View.VISIBLE
                this.goddessFlag.isSelected = true
            }else{
                this.goddessFlag.visibility = View.GONE
                this.realityFlag.visibility = View.VISIBLE
                this.realityFlag.isSelected = true
            }

            // realTips follows the same test: hidden for goddess_real 1, shown otherwise.
            if(data.goddess_real == 1){
                fragment.requireView().findViewById<TextView>(R.id.realTips).visibility = View.INVISIBLE
            }else{
                fragment.requireView().findViewById<TextView>(R.id.realTips).visibility = View.VISIBLE
            }

            fragment.requireView().findViewById<ImageView>(R.id.head).backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        }else{
            // Neither flag applies outside user_type 2, so both are removed.
            this.realityFlag.visibility = View.GONE
            this.goddessFlag.visibility = View.GONE
            // A positive vip_level shows the badge and tints the avatar background gold; zero or
            // negative hides the badge and clears the tint.
            if(data.vip_level > 0){
                this.userType.visibility = View.VISIBLE
                this.userType.setImageResource(R.drawable.user_type1)

                fragment.requireView().findViewById<ImageView>(R.id.head).backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F2BB34"))
            }else{
                if(data.sex == 1){
                    this.userType.visibility = View.GONE
                    this.userType.setImageResource(R.drawable.user_type1_0)

                    fragment.requireView().findViewById<ImageView>(R.id.head).backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                }else{
                    this.userType.visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.head).backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                }
            }

            // The listener captures this emission's data, so each refresh replaces it with one
            // holding the newer detail.
            fragment.requireView().findViewById<TextView>(R.id.joinService).setOnClickListener(
                UserFragmentInitEventJoinServiceListener(
                    data
                )
            )

            // sex 1 relabels joinService as a member entry; realTips, made INVISIBLE earlier for
            // sex 1, comes back with its own text only when vip_level is negative. Other sex
            // values remove joinService.
            if(data.sex == 1){
                fragment.requireView().findViewById<TextView>(R.id.joinService).text = "会员中心"
                fragment.requireView().findViewById<TextView>(R.id.joinService).setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.user_main_ic_vip,0,0)
                if(data.vip_level < 0){
                    fragment.requireView().findViewById<TextView>(R.id.realTips).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.realTips).text = "可开通"
                }
            }else{
                fragment.requireView().findViewById<TextView>(R.id.joinService).visibility = View.GONE
            }
        }
        HookViewClickUtil.hookView(fragment.requireView().findViewById<TextView>(R.id.joinService))
        // An empty str_val removes the image; otherwise it is shown and loaded with the 5f
        // rounding argument.
        if(data.str_val.isNotEmpty()){
            fragment.requireView().findViewById<ImageView>(R.id.iv_btn1).visibility = View.VISIBLE
            GlideUtils.loadRoundImg(fragment.requireView().findViewById<ImageView>(R.id.iv_btn1), data.str_val, 5f)
        }else{
            fragment.requireView().findViewById<ImageView>(R.id.iv_btn1).visibility = View.GONE
        }

        fragment.setPhoto(data.photo_num, data.photo_val)

        // Both counters go through setNumText, which receives the view, the label, the count and
        // the Group holding that row.
        fragment.setNumText(fragment.requireView().findViewById<TextView>(R.id.btn3_tv),"人查看了你的照片/视频", data.look_num,fragment.requireView().findViewById<Group>(R.id.Group3))
        fragment.setNumText(fragment.requireView().findViewById<TextView>(R.id.btn4_tv),"人对你做出了评价", data.comment_num ,fragment.requireView().findViewById<Group>(R.id.Group4))

        // Null and empty shareImage both remove the banner; otherwise user_pic_banner shows while
        // loading and no_img replaces it if the load fails.
        if(data.shareImage.isNullOrEmpty()){
            fragment.requireView().findViewById<ImageView>(R.id.invBanner).visibility = View.GONE
        }else {
            fragment.requireView().findViewById<ImageView>(R.id.invBanner).visibility = View.VISIBLE
            GlideApp.with(fragment.requireView().findViewById<ImageView>(R.id.invBanner))
                .load(data.shareImage)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.user_pic_banner)
                .into(fragment.requireView().findViewById<ImageView>(R.id.invBanner))
        }
    }
}
