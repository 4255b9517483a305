/*
 * Shows a profile card for the other party of a video call and reports the chosen action through
 * one integer callback. newInstance packs the viewer's own sex and the other user's UserDetail
 * into the arguments. initEventAndData reads them back, labels the gift and meet buttons from
 * selfSex, fills in the avatar, nickname and age, and sets badges that depend on tagUser.sex. Each
 * button passes a fixed code to the callback from setOnClickListener and then dismisses; if no
 * callback is set, a click only dismisses.
 */
package com.quarolix.trtc

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmDialog

class TRTCUserFragment : MvvmDialog<TRTCViewModel>() {


    private var onChoice: ((Int?) -> Unit)? = null
    override fun getViewModelClass(): Class<TRTCViewModel> {
        return TRTCViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.trtc_user_info
    }

    companion object {
        @JvmStatic
        fun newInstance(selfSex: Int = 1, chatUserDetail: UserDetail?): TRTCUserFragment {
            val args = Bundle()
            args.putInt("selfSex", selfSex)
            args.putParcelable("tagUser", chatUserDetail)
            val fragment = TRTCUserFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface OnListener {
        fun onComplete(dialog: TRTCUserFragment, data: String)
    }

    override fun initEventAndData() {
        // selfSex is null when there are no arguments, and null is not 1, so the viewer falls into
        // the non-1 labels and codes. For example, selfSex 2 gives the label "索要礼物" and the gift
        // code 3.
        val selfSex = arguments?.getInt("selfSex")
        val video_gift = view!!.findViewById<TextView>(R.id.video_gift)
        video_gift.text = if (selfSex == 1) "发送礼物" else "索要礼物"
        val video_meet = view!!.findViewById<TextView>(R.id.video_meet)
        video_meet.text = if (selfSex == 1) "约她" else "约她下单"
        // When no UserDetail was passed, the profile views keep their layout defaults, but the
        // buttons are still wired below.
        val tagUser = arguments?.getParcelable<UserDetail>("tagUser")
        if (tagUser != null) {
            val video_head = view!!.findViewById<ImageView>(R.id.video_head)
            GlideUtils.loadHead(video_head, tagUser.id, isCircle = true)
            val video_nickname = view!!.findViewById<TextView>(R.id.video_nickname)
            video_nickname.text = tagUser.nickname
            // The cast runs only when the view at that id is a TextView; any other view type there
            // is left untouched.
            if (view!!.findViewById<View>(R.id.video_age) is TextView) {
                val video_age = view!!.findViewById<View>(R.id.video_age) as TextView
                video_age.text = tagUser.age
            }

            // For sex 1, both verification badges are gone, meet and follow are invisible but keep
            // their space, and the VIP icon shows only when vip_level is greater than 0.
            if (tagUser.sex == 1){
                view!!.findViewById<View>(R.id.video_goddess).visibility=View.GONE
                view!!.findViewById<View>(R.id.video_real).visibility=View.GONE
                view!!.findViewById<TextView>(R.id.video_meet).visibility=View.INVISIBLE
                view!!.findViewById<TextView>(R.id.video_guangzhu).visibility=View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.video_guangzhu_icon).visibility=View.INVISIBLE
                if (tagUser.vip_level>0){
                    view!!.findViewById<ImageView>(R.id.video_vip).visibility=View.VISIBLE
                }else{
                    view!!.findViewById<ImageView>(R.id.video_vip).visibility=View.GONE
                }


                if (tagUser.is_rich()){
                    if (view!!.findViewById<View>(R.id.video_tip) is ImageView) {
                        val video_tip = view!!.findViewById<View>(R.id.video_tip) as ImageView
                        video_tip.setBackgroundResource(R.drawable.message_video_regal)
                    }
                }
            }
            else{
                // For any other sex, the VIP icon is hidden and meet and follow are shown. Both
                // badges are reset to invisible first, so at most one of them becomes visible
                // below.
                view!!.findViewById<ImageView>(R.id.video_vip).visibility=View.GONE
                view!!.findViewById<TextView>(R.id.video_meet).visibility=View.VISIBLE
                view!!.findViewById<TextView>(R.id.video_guangzhu).visibility=View.VISIBLE
                view!!.findViewById<ImageView>(R.id.video_guangzhu_icon).visibility=View.VISIBLE
                view!!.findViewById<View>(R.id.video_age).isSelected=true
                view!!.findViewById<View>(R.id.video_real).visibility=View.INVISIBLE
                view!!.findViewById<View>(R.id.video_goddess).visibility=View.INVISIBLE
                // goddess_real takes precedence: if goddess_real is 1 and is_real() is also 1,
                // only the goddess badge appears.
                if (tagUser.goddess_real==1){
                    view!!.findViewById<View>(R.id.video_goddess).visibility=View.VISIBLE
                    view!!.findViewById<View>(R.id.video_goddess).isSelected=true
                }else if(tagUser.is_real()==1){
                    view!!.findViewById<View>(R.id.video_real).visibility=View.VISIBLE
                    view!!.findViewById<View>(R.id.video_real).isSelected=true
                }
                if (tagUser.is_charming()){
                    if (view!!.findViewById<View>(R.id.video_tip) is ImageView) {
                        val video_tip = view!!.findViewById<View>(R.id.video_tip) as ImageView
                        video_tip.setBackgroundResource(R.drawable.message_video_goddess)
                    }
                }
                // When is_focus() is 1, the follow label changes and its icon is hidden; any other
                // value shows the icon.
                if (tagUser.is_focus()==1){
                    view!!.findViewById<TextView>(R.id.video_guangzhu).text="已关注"
                    view!!.findViewById<ImageView>(R.id.video_guangzhu_icon).visibility=View.INVISIBLE

                }else{
                    view!!.findViewById<TextView>(R.id.video_guangzhu).text="关注"
                    view!!.findViewById<ImageView>(R.id.video_guangzhu_icon).visibility=View.VISIBLE

                }

                }



        }

        view!!.findViewById<TextView>(R.id.video_report).setOnClickListener {
            onChoice?.let { it1 -> it1(1) }
            dismiss()
        }

        view!!.findViewById<ImageView>(R.id.video_close).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.video_gift).setOnClickListener {
            // Compares the same selfSex value read at the start, so the label and the code agree:
            // 1 sends 2, and anything else, including null, sends 3.
            if (selfSex == 1){
               onChoice?.let { it1 -> it1(2) }
           }else{
               onChoice?.let { it1 -> it1(3) }
           }
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.video_meet).setOnClickListener {
            onChoice?.let { it1 -> it1(4) }
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.video_guangzhu).setOnClickListener {
            onChoice?.let { it1 -> it1(5) }
            dismiss()
        }
    }

    /**
     * Returns this so it can be chained straight after newInstance.
     */
    fun setOnClickListener(onChoice: (Int?) -> Unit): TRTCUserFragment {
        this.onChoice = onChoice
        return this
    }

}
