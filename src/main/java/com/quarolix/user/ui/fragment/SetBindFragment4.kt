/*
 * Unbinds the account after a confirmation dialog. Only the dialog's positive button calls
 * bindReplaceAsync, with empty phone and code, the literal 2 and an empty string. The callback is
 * given only a success handler, which shows a toast and pops one screen.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.SetViewModel
import kotlinx.android.synthetic.main.user_fragment_set_bind4.*

class SetBindFragment4 : MvvmFragment<SetViewModel>() {

    override fun getLayout(): Int {
        return R.layout.user_fragment_set_bind4
    }

    override fun getViewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java
    }

    override fun initEvent() {
        btnNext.setOnClickListener {
            DialogUtil.showAlertDialog(it.context,
                "提示",
                "解绑后将无法使用微信登陆账号，是否解绑？",
                "解绑", "取消", listener = DialogInterface.OnClickListener { dialog, which ->
                    if (which != DialogInterface.BUTTON_POSITIVE) return@OnClickListener
                    showLoading()
                    // Loading is hidden only inside the success handler, because no failure
                    // handler is passed here.
                    mViewModel?.bindReplaceAsync(
                        "", "", 2, "",
                        CallBack.Builder<Any>({
                            hideLoading()
                            ToastUtils.showShort("解绑成功")
                            // Success returns to the previous screen in the navigation graph.
                            Navigation.findNavController(btnNext).navigateUp()
                        })
                    )
                })
        }
    }
}
