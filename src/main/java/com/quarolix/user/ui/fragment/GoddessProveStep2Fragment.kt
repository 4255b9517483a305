/*
 * Step two of the proof flow checks whether the current user has filled in both a WeChat and a QQ
 * id, and offers a way to set them if not. The ids are fetched through `SetUserWxViewModel`. When
 * either id is empty, a button and a hint are shown, and the button opens `SetMyWeChatQQDialog`.
 * When the dialog calls back, the ids are fetched again and the button and hint are hidden only
 * once both are filled. Back navigates up in the nav graph.
 */
package com.quarolix.user.ui.fragment

import android.view.View
import androidx.navigation.Navigation
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.user.R
import com.quarolix.user.ui.dialog.SetMyWeChatQQDialog
import com.quarolix.user.viewmodel.dialog.SetUserWxViewModel
import kotlinx.android.synthetic.main.user_fragment_goddess_prove_step2.*

class GoddessProveStep2Fragment : MvvmFragment<SetUserWxViewModel>() {

    override fun getLayout() = R.layout.user_fragment_goddess_prove_step2

    override fun initEvent() {
        // The last argument is the MD5 of "noPassword" followed by the uid, for example
        // "noPassword42" when the uid is 42.
        mViewModel?.getWeChatQQAsync(
            UserUtil.getUid(),
            CallBack.Builder<WeChatQQ>({
                //微信或QQ号未填写时显示设置按钮
                if (it.my_wechat.isEmpty() || it.my_qq.isEmpty()) {
                    btn_wx.visibility = View.VISIBLE
                    tv_hint.visibility = View.VISIBLE
                    // The click listener is attached only when the first fetch finds a missing id.
                    btn_wx.setOnClickListener {
                        // The dialog's callback fetches the ids again, so the screen reflects what
                        // was saved.
                        SetMyWeChatQQDialog.newInstance {
                            //对话框回调后重新获取最新的微信/QQ信息
                            mViewModel?.getWeChatQQAsync(
                                UserUtil.getUid(),
                                CallBack.Builder<WeChatQQ>({
                                    // Both ids must be non-empty to hide the prompt; one filled id
                                    // keeps it visible.
                                    if (it.my_wechat.isNotEmpty() && it.my_qq.isNotEmpty()) {
                                        btn_wx.visibility = View.GONE
                                        tv_hint.visibility = View.GONE
                                    } else {
                                        btn_wx.visibility = View.VISIBLE
                                        tv_hint.visibility = View.VISIBLE
                                    }
                                }))
                        }.show(childFragmentManager)
                    }
                }
            }),
            MD5.getStringMD5("noPassword${UserUtil.getUid()}")
        )
    }

    override fun onBackPressed(): Boolean {
        // The `step1` view is used only to find the NavController, and navigating up happens
        // before the default back handling.
        Navigation.findNavController(step1).navigateUp()
        return super.onBackPressed()
    }

    override fun getViewModelClass(): Class<SetUserWxViewModel> {
        return SetUserWxViewModel::class.java
    }
}
