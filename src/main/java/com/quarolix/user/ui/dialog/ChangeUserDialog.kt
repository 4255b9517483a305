/*
 * Bottom dialog that shows the stored accounts in a three-column grid and switches the app's
 * session to the account the user taps. The view model's getUserAll fills the adapter, and each
 * bound row asks getHeadVersionAsync for a head version before it draws the name and head image.
 * Tapping another account calls reLogin with that account's token, logs out of the IM SDK, then
 * logs in to IM with the uusig from the reLogin result. The account's token, uid, skin and
 * pay-fingerprint flag are stored only after IM login returns code 0; otherwise the account is
 * deleted from the local database and the user is sent to the login screen.
 */
package com.quarolix.user.ui.dialog

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.dialog.ChangeUserViewModel

/**
 * @describe：切换用户
 */
class ChangeUserDialog : MvvmDialog<ChangeUserViewModel>() {

    init {
        gravity = Gravity.BOTTOM
    }

    companion object {
        @JvmStatic
        fun newInstance() = ChangeUserDialog()
    }

    override fun getViewModelClass(): Class<ChangeUserViewModel> = ChangeUserViewModel::class.java

    override fun getLayout() = R.layout.user_dialog_change_user

    // Only called while the view exists.
    override fun getView(): android.view.View = super.getView()!!

    override fun initEventAndData() {
        // Three columns, scrolling vertically, so the accounts wrap into rows of three.
        getView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false)
        val adapter = object : BaseQuickAdapter<User, BaseViewHolder>(R.layout.user_item_change_user) {
            override fun convert(helper: BaseViewHolder, item: User) {
                // Each bind starts its own async request, and the row is filled only when the
                // callback returns; a stored nickname wins over the one returned by the request.
                mViewModel?.getHeadVersionAsync(item.uid, CallBack.Builder({
                    // The two branches differ only in the selected flag on the name and the fourth
                    // loadHead argument: false for the signed-in uid, true for the others.
                    if (item.uid == UserUtil.getUid()) {
                        helper.getView<TextView>(R.id.name).apply {
                            text = item.nickname ?: it.nickname
                            isSelected = true
                        }
                        GlideUtils.loadHead(
                            helper.getView<ImageView>(R.id.head),
                            item.uid,
                            it.headerVersion ?: "",
                            false,
                            true
                        )
                    } else {
                        helper.getView<TextView>(R.id.name).apply {
                            text = item.nickname ?: it.nickname
                            isSelected = false
                        }
                        GlideUtils.loadHead(
                            helper.getView<ImageView>(R.id.head),
                            item.uid,
                            it.headerVersion ?: "",
                            true,
                            true
                        )
                    }
                }))
            }
        }
        getView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        mActivity?.let {
            // The list is loaded only while the dialog has an activity; with none, the grid stays
            // empty.
            mViewModel?.getUserAll(it) { users ->
                adapter.setNewData(users)
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as User
            // Tapping the account that is already signed in just closes the dialog.
            if (item.uid != UserUtil.getUid()) {
                showLoading()
                mViewModel?.reLogin(item.token, CallBack.Builder({
                    // The IM session is closed before logging in as the new uid, and the new uid
                    // is logged in only from onSuccess.
                    TIMManager.getInstance().logout(object : TIMCallBack {
                        // A failed IM logout is handled like a failed login: the tapped account is
                        // removed from the database and the SDK's message is shown.
                        override fun onError(p0: Int, p1: String?) {
                            UserUtil.logout()
                            XDatabase.getAppDataBase(view.context)
                                ?.userDao()
                                ?.delete(item)
                            DialogUtil.showAlertDialog(view.context, "登陆失败", p1) {
                                dismiss()
                                JumpUtil.jumpLogin()
                                mActivity?.finish()
                            }
                        }

                        override fun onSuccess() {
                            // Here it is the reLogin result, because TIMCallBack.onSuccess takes
                            // no parameter.
                            UserUtil.loginIm(item.uid, it.uusig) { code, desc ->
                                hideLoading()
                                if (code == 0) {
                                    UserUtil.setToken(item.token);
                                    UserUtil.setUid(item.uid);
                                    UserUtil.setSkin(item.sex);
                                    // Saving with the current time keeps the latest login time for
                                    // this account.
                                    item.loginTime = System.currentTimeMillis();
                                    item.save(view.context);
                                    val sp = SPUtils.getInstance("PaySafety")
                                    // A null fingerprint setting is stored as false.
                                    sp.put("payFinger", item.fingerprint ?: false)
                                    ToastUtils.showShort("切换成功")
                                    // The refresh signal is posted after a 1000 ms delay, and the
                                    // dialog and its activity close right after.
                                    LiveDataBus.get("refresh").postDelay(true, 1000)
                                    dismiss();
                                    mActivity?.finish()
                                } else {
                                    UserUtil.logout()
                                    XDatabase.getAppDataBase(view.context)
                                        ?.userDao()
                                        ?.delete(item)
                                    DialogUtil.showAlertDialog(view.context, "登陆失败！", desc) {
                                        dismiss()
                                        JumpUtil.jumpLogin()
                                        mActivity?.finish()
                                    }
                                }
                            }
                        }

                    })
                }))
            } else {
                dismiss()
            }
        }
        getView().findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        getView().findViewById<MaterialButton>(R.id.btnChange).setOnClickListener {
            // Opens the login screen without closing the dialog.
            JumpUtil.jumpLogin()
        }
    }
}
