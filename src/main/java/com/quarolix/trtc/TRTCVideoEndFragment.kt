/*
 * Shows a bottom dialog after a video call with the call time and two coin amounts, lets the user
 * pick one evaluation tag, and offers follow-up actions. newInstance stores the call data in the
 * arguments. initEventAndData reads them back, rebuilds the tag views each time the view model's
 * listData emits, and wires up the buttons. The tag click handlers write selectCount and selectId,
 * and the confirm button reads them. The caller's callback, registered through setOnClickListener,
 * gets 0 whenever the dialog closes itself and 1 or 2 from the two extra actions.
 */
package com.quarolix.trtc

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.FlowLayout
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.JumpUtil

class TRTCVideoEndFragment : MvvmDialog<TRTCViewModel>() {
    init {
        // Set in the initializer so the value is in place before the dialog base class lays out
        // its window.
        gravity = Gravity.BOTTOM
    }

    /**
     * Caller callback. The code below passes 0 on close, confirm or give-up, 1 for the meet action
     * and 2 for the get-wechat action. It stays null unless setOnClickListener is called, and
     * every invoke is null-safe.
     */
    private var onChoice: ((p: Int) -> Unit)? = null
    /**
     * This is 0 or 1, because at most one tag can be selected at a time.
     */
    private var selectCount = 0
    /**
     * Id of the selected tag, or 0 when none is selected. The confirm button only sends an
     * evaluation when this is at least 1.
     */
    private var selectId: Int = 0

    override fun getViewModelClass(): Class<TRTCViewModel>
        = TRTCViewModel::class.java
    override fun getLayout(): Int
        = R.layout.trtc_video_end

    companion object {
        @JvmStatic
        fun newInstance(orderId: String, userDetail: UserDetail?, callTime: String, callMoney: String, gifMoney: String, ratio: String? = null): TRTCVideoEndFragment {
            val it = TRTCVideoEndFragment()
            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            bundle.putParcelable("userDetail", userDetail)
            bundle.putString("callTime", callTime)
            bundle.putString("callMoney", callMoney)
            bundle.putString("gifMoney", gifMoney)
            bundle.putString("ratio", ratio)
            it.arguments = bundle
            return it
        }
    }

    override fun initEventAndData() {
        val orderId = arguments?.getString("orderId")
        val userDetail = arguments?.getParcelable<UserDetail>("userDetail")
        val callTime = arguments?.getString("callTime")
        val callMoney = arguments?.getString("callMoney")
        val gifMoney = arguments?.getString("gifMoney")
        val ratio = arguments?.getString("ratio")
        // Holds every tag view created in the observer, so that a click can clear the selection on
        // the other tags.
        val evaTextList = ArrayList<TextView>()
        mViewModel?.listData?.observe(this, Observer { lists ->
            finds<FlowLayout>(R.id.trtc_good_flowLayout).removeAllViews()
            finds<FlowLayout>(R.id.trtc_bad_flowLayout).removeAllViews()
            lists?.forEach {
                val textView = TextView(mActivity).apply {
                    text = it.com_text
                    // The type is kept as the view tag. "1" places the view in the good layout and
                    // any other value, null included, places it in the bad layout.
                    tag = it.types
                    this.setPadding(30, 10, 30, 10)
                    setBackgroundResource(R.drawable.user_order_eva_item_bg_selector)
                    setTextColor(SkinManager.getInstance().getColorStateList(R.color.base_filter_near_radiobutton_text_color))
                }
                evaTextList.add(textView)
                if (it.types == "1") {
                    finds<FlowLayout>(R.id.trtc_good_flowLayout).addView(textView)
                } else {
                    finds<FlowLayout>(R.id.trtc_bad_flowLayout).addView(textView)
                }
                // Makes the tags single-select. Clicking the selected tag clears it and resets
                // both fields to 0. Clicking another tag clears every view in evaTextList first,
                // then selects the clicked one.
                textView.setOnClickListener { v ->
                    if (v.isSelected) {
                        v.isSelected = false
                        selectCount = 0
                        selectId = 0
                    } else {
                        if (selectCount >= 1)
                            for (tv in evaTextList)
                                tv.isSelected = false
                        v.isSelected = true
                        selectCount = 1
                        // A null id falls back to 1, so a selected tag always gives selectId of at
                        // least 1. For example, an id of "7" gives 7.
                        selectId = it.id?.toInt() ?: 1
                    }
                }
            }
        })

        finds<TextView>(R.id.trtc_end_time).text = callTime
        finds<TextView>(R.id.trtc_end_chatGold).text = "${callMoney}金币"
        finds<TextView>(R.id.trtc_end_giftGold).text = "${gifMoney}金币"

        userDetail?.run {
            // The sex == 1 branch shows earning labels and profile-improvement links and hides the
            // follow controls. Every other value shows spending labels, the two extra choice
            // actions and the follow state.
            if (sex == 1) {
                finds<TextView>(R.id.trtc_pingjia).text = "对他评价"
                finds<TextView>(R.id.trtc_liner_text).text = "如何快速赚钱?"
                finds<TextView>(R.id.trtc_end_chat_text).text = "通话收益"
                finds<TextView>(R.id.trtc_end_gift_text).text = "礼物收益"

                finds<TextView>(R.id.trtc_liner_goddess).setOnClickListener {
                    JumpUtil.jumpProveActivity(0)

                }
                finds<TextView>(R.id.trtc_liner_wechat).setOnClickListener {
                    //设置社交账号
                    JumpUtil.jumpProfileActivity(null)
                }
                finds<TextView>(R.id.trtc_liner_photo).setOnClickListener {
                    //设置社交照片
                    JumpUtil.jumpPhotoAlbumActivity(2, 1)
                }
                finds<TextView>(R.id.trtc_liner_video).setOnClickListener {
                    HtmlActivity.start(mActivity, 12)
                }
                finds<TextView>(R.id.trtc_liner_order).setOnClickListener {
                    JumpUtil.jumpOrderRunListActivity(-4)
                }
                // This asynchronous request only relabels the photo and social-account links after
                // it answers. It marks the photo link when is_red_photo is 1, and the account link
                // when either the QQ or the WeChat field is non-empty.
                mViewModel?.getOrderHowMoneyAsync(CallBack.Builder({itMoney->
                    if (itMoney.is_red_photo==1){
                        finds<TextView>(R.id.trtc_liner_photo).text = "设置红包照片(已添加)"
                    }
                    if (itMoney.my_qq.isNotEmpty() || itMoney.my_wechat.isNotEmpty()) {
                        finds<TextView>(R.id.trtc_liner_wechat).text = "添加社交账号(已添加)"
                    }
                }))
                finds<ImageView>(R.id.trtc_guanzhu).hide()
                finds<TextView>(R.id.trtc_guanzhu_text).hide()
                finds<TextView>(R.id.trtc_liner_meet).hide()
                finds<TextView>(R.id.trtc_liner_get_wechat).hide()
            }else{
                finds<TextView>(R.id.trtc_pingjia).text = "对她评价"
                finds<TextView>(R.id.trtc_liner_text).text = "与美女畅聊没尽兴?"
                finds<TextView>(R.id.trtc_end_chat_text).text = "通话消费"
                finds<TextView>(R.id.trtc_end_gift_text).text = "礼物消费"

                if (goddess_real==1) {
                    finds<TextView>(R.id.trtc_liner_goddess).hide()
                }

                finds<TextView>(R.id.trtc_liner_meet).setOnClickListener {
                    onChoice?.invoke(1)
                }
                finds<TextView>(R.id.trtc_liner_get_wechat).setOnClickListener {
                    onChoice?.invoke(2)
                }

                finds<TextView>(R.id.trtc_liner_goddess).hide()
                finds<TextView>(R.id.trtc_liner_photo).hide()
                finds<TextView>(R.id.trtc_liner_wechat).hide()
                finds<TextView>(R.id.trtc_liner_video).hide()
                finds<TextView>(R.id.trtc_liner_order).hide()
                finds<MaterialButton>(R.id.trtc_gold_giveUP).show()
                finds<MaterialButton>(R.id.trtc_gold_get).hide()

                // invisible() keeps the icon's layout space, while show() brings it back once the
                // user is no longer followed.
                if (is_focus() == 1) {
                    finds<TextView>(R.id.trtc_guanzhu_text).text = "  已关注"
                    finds<ImageView>(R.id.trtc_guanzhu).invisible()
                } else {
                    finds<TextView>(R.id.trtc_guanzhu_text).text = "  关注"
                    finds<ImageView>(R.id.trtc_guanzhu).show()
                }
            }
        }

        // With a selection, for example selectId 7, the evaluation is sent as "[7]". The dialog
        // dismisses and reports 0 only in the success callback. Without a selection it closes at
        // once.
        finds<MaterialButton>(R.id.trtc_ok).setOnClickListener {
            if (selectId >= 1 && selectCount != 0) {
                val s = "[$selectId]"
                mViewModel?.evaluationSendAsync(orderId, s, CallBack.Builder({
                    dismiss()
                    onChoice?.invoke(0)
                }))
            } else {
                dismiss()
                onChoice?.invoke(0)
            }
        }

        finds<ImageView>(R.id.trtc_close).setOnClickListener {
            dismiss()
            onChoice?.invoke(0)
        }

        // This opens the same page as the video link in the sex == 1 branch, and the dialog stays
        // open.
        finds<MaterialButton>(R.id.trtc_gold_get).setOnClickListener {
            HtmlActivity.start(it.context, 12)
        }
        finds<MaterialButton>(R.id.trtc_gold_giveUP).setOnClickListener {
            dismiss()
            onChoice?.invoke(0)
        }

        // The icon and the text next to it run the same request. The returned flag decides between
        // the followed state (text changed, icon invisible) and the unfollowed state (text reset,
        // icon shown), each with a toast. Without userDetail the click does nothing.
        finds<ImageView>(R.id.trtc_guanzhu).setOnClickListener {
            userDetail?.let { itUser ->
                mViewModel?.attentionAsync(itUser.id, CallBack.Builder({ isAttention ->
                    if (isAttention) {
                        ToastUtils.showShort("关注成功")
                        finds<TextView>(R.id.trtc_guanzhu_text).text = "  已关注"
                        finds<ImageView>(R.id.trtc_guanzhu).invisible()
                    } else {
                        ToastUtils.showShort("取消关注")
                        finds<TextView>(R.id.trtc_guanzhu_text).text = "  关注"
                        finds<ImageView>(R.id.trtc_guanzhu).show()
                    }
                }))
            }
        }

        // This mirrors the icon handler above, so tapping either control toggles the follow state
        // the same way.
        finds<TextView>(R.id.trtc_guanzhu_text).setOnClickListener {
            userDetail?.let { itUser ->
                mViewModel?.attentionAsync(itUser.id, CallBack.Builder({ isAttention ->
                    if (isAttention) {
                        ToastUtils.showShort("关注成功")
                        finds<TextView>(R.id.trtc_guanzhu_text).text = "  已关注"
                        finds<ImageView>(R.id.trtc_guanzhu).invisible()
                    } else {
                        ToastUtils.showShort("取消关注")
                        finds<TextView>(R.id.trtc_guanzhu_text).text = "  关注"
                        finds<ImageView>(R.id.trtc_guanzhu).show()
                    }
                }))
            }
        }
    }

    /**
     * Returns this so it can be chained after newInstance. It must be called before any button is
     * tapped, or those callbacks are dropped.
     */
    fun setOnClickListener(onChoice: ((p: Int) -> Unit)): TRTCVideoEndFragment {
        this.onChoice = onChoice
        return this
    }

}
