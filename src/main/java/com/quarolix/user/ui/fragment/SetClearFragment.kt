/*
 * Lets the user clear stored data by category. Five buttons share one listener that shows a
 * warning snackbar, and only when its action is tapped does it turn the pressed button's id into a
 * state code and pass it to the view model's setClearAsync. btn4 instead deletes every IM
 * conversation's local messages directly and shows a toast, without calling the view model. Setup
 * also hides buttons based on the stored user's sex field.
 */
package com.quarolix.user.ui.fragment

import android.view.View
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.tencent.imsdk.TIMManager
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.SetViewModel

class SetClearFragment : MvvmFragment<SetViewModel>() {
    override fun getLayout(): Int {
        return R.layout.user_fragment_set_clear
    }

    override fun initEvent() {
        // One listener serves btn1, btn2, btn3, btn5 and btnAll; view is the tapped button, so its
        // id picks the state code once the snackbar action fires.
        val listener = View.OnClickListener { view ->
            SnackbarUtils.with(view)
                .setMessage("清除后无法恢复数据！是否继续？")
                .setAction(
                    "确定"
                ) {
                    // Runs only after the snackbar action is tapped; if mViewModel is null nothing
                    // is cleared, not even btnAll's messages.
                    mViewModel?.let { viewModel ->
                        var state = ""
                        // Codes do not follow button names: btn5 sends "4" and btnAll sends "0".
                        // For example, tapping btn2 and confirming calls setClearAsync("2").
                        when (view.id) {
                            R.id.btn1 -> state = "1"
                            R.id.btn2 -> state = "2"
                            R.id.btn3 -> state = "3"
                            R.id.btn5 -> state = "4"
                            R.id.btnAll->{
                                // Before sending "0", btnAll also deletes the local messages of
                                // each conversation the IM SDK lists, which is the same work btn4
                                // does on its own.
                                TIMManager.getInstance().conversationList.forEach {
                                    it.deleteLocalMessage(null)
                                }
                                state = "0"
                            }
                        }
                        viewModel.setClearAsync(state)
                    }
                }.setDuration(0).showWarning()
        }
        requireView().findViewById<MaterialButton>(R.id.btn1).setOnClickListener(listener)
        requireView().findViewById<MaterialButton>(R.id.btn2).setOnClickListener(listener)
        requireView().findViewById<MaterialButton>(R.id.btn3).setOnClickListener(listener)
        requireView().findViewById<MaterialButton>(R.id.btn5).setOnClickListener(listener)
        requireView().findViewById<MaterialButton>(R.id.btnAll).setOnClickListener(listener)
        // Shows the same confirmation, but only deletes local messages and toasts success; no
        // state code is sent.
        requireView().findViewById<MaterialButton>(R.id.btn4).setOnClickListener { view ->
            SnackbarUtils.with(view)
                .setMessage("清除后无法恢复数据！是否继续？")
                .setAction(
                    "确定"
                ) {
                    TIMManager.getInstance().conversationList.forEach {
                        it.deleteLocalMessage(null)
                    }
                    ToastUtils.showShort("清除成功！")
                }.setDuration(0).showWarning()
        }

        // Reads the user via userDao().one() on the calling thread. If the database or user is
        // null the comparison is false, so the else branch hides btn2 and btn3; sex 1 hides only
        // btn1.
        if (XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex == 1) {
            requireView().findViewById<MaterialButton>(R.id.btn1).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn2).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.btn3).visibility = View.GONE
        }

    }

    /**
     * Supplies the class MvvmFragment uses for mViewModel.
     */
    override fun getViewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java
    }
}
