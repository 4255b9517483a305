/*
 * Shows a checklist of profile tasks (real-name proof, goddess proof, album, contact details) and
 * sends each button to the screen or dialog that completes it. Each task's status comes from an
 * async view-model request. initEventAndData wires every click and runs the first status load.
 * onRestart loads it again, so work done on an opened screen shows on return. The status callback
 * only marks items as done: it hides buttons and writes red labels, and never puts views back.
 */
package com.quarolix.order.report

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.quarolix.base.Constans
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.order.R

class OrderMoneyActivity : MvvmActivity<OrderReportViewModel>() {

    override fun getViewModelClass(): Class<OrderReportViewModel> = OrderReportViewModel::class.java

    override fun getLayout(): Int = R.layout.order_activity_order_money

    /**
     * Marks a status label as reached by drawing the given text in red.
     */
    private fun updateTextColorAndText(orderView: TextView, textStr: String) {
        orderView.setTextColor(Color.RED)
        orderView.text = (textStr)
    }

    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener { finish() }

        // 点击联系客服
        findViewById<ImageButton>(R.id.btnSer).setOnClickListener {
            // Picks a support account by user id modulo the account count, e.g. uid 7 with 3
            // accounts gives index 1. A uid that fails to parse as Int leaves index 0.
            var anchorPosition = 0
            try {
                anchorPosition = UserUtil.getUid().toInt()  % Constans.system_Service.size
            } catch (e: Exception) {
            }
            JumpUtil.jumpChatActivity(Constans.system_Service[anchorPosition], "天使的面具客服")
        }

        // 点击联系客服
        findViewById<TextView>(R.id.btnSerText).setOnClickListener {
            // Uses the same choice as the icon above, so both controls open a chat with the same
            // account.
            var anchorPosition2 = 0
            try {
                anchorPosition2 = UserUtil.getUid().toInt() % Constans.system_Service.size
            } catch (e: Exception) {
            }
            JumpUtil.jumpChatActivity(Constans.system_Service[anchorPosition2], "天使的面具客服")
        }

        // 刷新
        restartOrderInfo()

        // 实名认证
        findViewById<MaterialButton>(R.id.btnReal).setOnClickListener {
            JumpUtil.jumpProveActivity(0)
        }

        // 女神认证
        findViewById<MaterialButton>(R.id.btnGod).setOnClickListener {
            JumpUtil.jumpProveActivity(1)
        }

        // 相册
        findViewById<MaterialButton>(R.id.btnRed).setOnClickListener {
            JumpUtil.jumpPhotoAlbumActivity(2 ,1)
        }

        // 联系方式
        findViewById<MaterialButton>(R.id.btnSocial).setOnClickListener {
            val dialog = OrderWeChatQQDialog.newInstance()
            dialog.show(supportFragmentManager)
        }

        // 聊天大厅
        findViewById<MaterialButton>(R.id.btnChat).setOnClickListener {
            JumpUtil.jumpMainActivity(2)
        }

        // 教程
        findViewById<MaterialButton>(R.id.btnVideo).setOnClickListener {
            HtmlActivity.start(this, 12)
        }

        // 关闭页面
        findViewById<MaterialButton>(R.id.btnMeet).setOnClickListener {
            finish()
        }
    }

    private fun restartOrderInfo() {
        // Views are changed only inside this result callback. Nothing resets them, so a status
        // that goes back to an earlier value keeps its earlier look until the activity is
        // recreated.
        mViewModel.getOrderHowMoneyAsync(CallBack.Builder<SocialPhotoBean>({
            if (it.is_real == 1) {
                findViewById<MaterialButton>(R.id.btnReal).visibility = View.INVISIBLE
                updateTextColorAndText(findViewById(R.id.realTips), "(已认证)")
            }
            // Values 1 and 2 hide the button; 3 only changes the label and leaves the button
            // visible. Any other value leaves the layout's default text.
            if (it.is_goddess_real == 1) {
                findViewById<MaterialButton>(R.id.btnGod).visibility = View.INVISIBLE
                updateTextColorAndText(findViewById(R.id.godTips), "(已认证)")
            } else if (it.is_goddess_real == 2) {
                findViewById<MaterialButton>(R.id.btnGod).visibility = View.INVISIBLE
                updateTextColorAndText(findViewById(R.id.godTips), "(审核中)")
            } else if (it.is_goddess_real == 3) {
                updateTextColorAndText(findViewById(R.id.godTips), "(未通过)")
            }

            if (it.is_red_photo == 1) {
                updateTextColorAndText(findViewById(R.id.redTips), "(已设置)")
            }
            // Either contact field being non-empty counts as added, and the button is relabelled
            // to invite editing.
            if (it.my_qq.isNotEmpty() || it.my_wechat.isNotEmpty()) {
                updateTextColorAndText(findViewById(R.id.socialTips), "(已添加)")
                findViewById<MaterialButton>(R.id.btnSocial).text = "前往修改"
            }
        }))
    }

    /**
     * Runs when the activity returns from stopped, e.g. after a launched screen closes, so the
     * checklist reflects changes made there.
     */
    override fun onRestart() {
        super.onRestart()
        restartOrderInfo()
    }
}
