/*
 * Shows a short-lived card at the top of the screen about another user, built from a JSON string
 * passed through newInstance as the "ext" argument. Setup reads that JSON once, fills the avatar,
 * name, age and address, message and badges, and wires the avatar and confirm button to dismiss
 * and then open that user's detail or chat screen. It also moves TrtcReceive's nextShowTime
 * forward and schedules its own dismissal after showtime milliseconds. Any exception during setup
 * dismisses the card.
 */
package com.quarolix.www.com.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.JumpUtil
import com.quarolix.www.com.R
import com.quarolix.www.com.utils.TrtcReceive
import org.json.JSONObject

class OnlineDialog : BaseDialog() {
    init {
        setMargin(20)
                .setGravity(Gravity.TOP)
                .setDimAmout(0f)
    }

    companion object {
        @JvmStatic
        fun newInstance(ext: String): OnlineDialog {
            val dialog = OnlineDialog()
            val bundle = Bundle()
            bundle.putString("ext", ext)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayout(): Int = R.layout.dialog_online

    override fun initEventAndData() {
        try {
            val uType = mView.findViewById<ImageView>(R.id.userType)
            val realityFlag = mView.findViewById<TextView>(R.id.realityFlag)
            val goddessFlag = mView.findViewById<TextView>(R.id.goddessFlag)
            // Without an ext argument the block is skipped: the views stay as inflated, no
            // listeners are set and no dismissal is scheduled.
            arguments?.getString("ext")?.let { extInfo ->
                val json = JSONObject(extInfo)
                LogUtils.e(json)
                val ivHead = view!!.findViewById<ImageView>(R.id.iv_head)
                GlideUtils.loadHead(ivHead, json.getString("uid"), json.getString("header_version"), isCircle = true)
                val tvName = view!!.findViewById<TextView>(R.id.tv_name)
                tvName.text = json.getString("nickname")
                val tvInfo = view!!.findViewById<TextView>(R.id.tv_info)
                tvInfo.text = "${json.getString("age")}岁|${json.getString("gps_address")}"
                val tvTips = view!!.findViewById<TextView>(R.id.tv_tips)
                tvTips.text = json.getString("msg_txt")
                // Keys are read only in the branch that needs them, so goddess_real and is_real
                // matter only when sex is 2, and is_vip only otherwise. goddess_real = 1 takes
                // precedence over is_real, so a payload with both set to 1 shows only goddessFlag.
                if (json.getInt("sex") == 2) {
                    view!!.findViewById<MaterialButton>(R.id.btn_sure).text = "约她"
                    uType.visibility = View.GONE
                    if (json.getInt("goddess_real") == 1) {
                        goddessFlag.isSelected = true;goddessFlag.visibility = View.VISIBLE;realityFlag.visibility = View.GONE
                    } else if (json.getInt("is_real") == 1) {
                        realityFlag.isSelected = true;realityFlag.visibility = View.VISIBLE;goddessFlag.visibility = View.GONE
                    } else {
                        goddessFlag.visibility = View.GONE;realityFlag.visibility = View.GONE
                    }
                } else {
                    view!!.findViewById<MaterialButton>(R.id.btn_sure).text = "撩他赚钱"
                    goddessFlag.visibility = View.GONE
                    realityFlag.visibility = View.GONE
                    if (json.getInt("is_vip") == 1) {
                        uType.visibility = View.VISIBLE;uType.setImageResource(R.drawable.user_type1)
                    } else {
                        uType.visibility = View.GONE
                    }
                }
                // These listeners run after the try block has exited; uid and nickname were
                // already read above, so the repeated reads find them.
                ivHead?.setOnClickListener {
                    dismiss();JumpUtil.jumpUserDetailActivity(null, null, json.getString("uid"), 0)
                }
                view!!.findViewById<MaterialButton>(R.id.btn_sure)?.setOnClickListener {
                    dismiss();val uid = json.getString("uid");JumpUtil.jumpChatActivity(uid, json.getString("nickname"))
                }
                // The time is in seconds since the epoch: with now at 1,000,000 s and
                // userShowInterval 300, nextShowTime becomes 1,000,240. A null instance skips the
                // write.
                TrtcReceive.getInstance()
                        ?.nextShowTime = System.currentTimeMillis() / 1000 - 60 + json.getLong("userShowInterval")
                // showtime is a delay in milliseconds, so 5000 closes the card after five seconds
                // unless a tap dismisses it first.
                mView.postDelayed({ dismiss() }, json.getLong("showtime"))
            }
        } catch (e: Exception) {
            dismiss()
        }
    }
}
