/*
 * Shows the bank card bound for withdrawal and lets the user open another screen from it or unbind
 * it. The view model's withdrawal LiveData drives the screen: its observer fills in the bank name
 * with payee, the card number, the real name and the card background image. Unbinding goes through
 * a confirmation dialog, then the view model's unsetCard call, then a success dialog whose
 * dismissal navigates back up.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.WithdrawalViewModel

class WithdrawalFragment2: MvvmFragment<WithdrawalViewModel>() {
    override fun getLayout(): Int {
        return R.layout.user_fragment_withdrawal2
    }

    override fun initEvent() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            Navigation.findNavController(requireView().findViewById<Toolbar>(R.id.toolbar)).navigateUp()
        }
        requireView().findViewById<MaterialCardView>(R.id.bankCardView).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.withdrawalFragment3)
        }
        requireView().findViewById<MaterialButton>(R.id.btnMore).setOnClickListener {
            // The listener runs for any dialog button. It always dismisses the dialog, but only
            // the positive button goes on to unbind.
            DialogUtil.showAlertDialog(it.context,"提示","确定要解除绑定？\n解除绑定后将无法提现！", cancelText = "取消", listener = DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The id comes from the current LiveData value, so it is null when no value or
                    // card is held, and it is passed on unchanged.
                    mViewModel?.unsetCard(mViewModel?.withdrawal?.value?.card?.id, object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            // This clears the card on the held object in place without setting a
                            // new value, so the observer below does not rerun.
                            mViewModel?.withdrawal?.value?.card = null
                            DialogUtil.showAlertDialog(it.context,"提示","解绑成功!",dismissListener = DialogInterface.OnDismissListener {
                                Navigation.findNavController(requireView().findViewById<Toolbar>(R.id.toolbar)).navigateUp()
                            })
                        }
                    })
                }
            })

        }
        mViewModel?.withdrawal?.let {
            // The fragment is the lifecycle owner, so updates arrive only while it is started.
            it.observe(this, Observer { withdrawal ->
                requireView().findViewById<TextView>(R.id.bankName).text = String.format("%s(%s)",withdrawal.card?.bank_name,withdrawal.card?.payee)
                requireView().findViewById<TextView>(R.id.cardNum).text = withdrawal.card?.bank_no
                requireView().findViewById<TextView>(R.id.name).text = withdrawal.realName
                // A CustomViewTarget puts the loaded drawable on the card's background rather than
                // in an ImageView. On a failed or cleared load the background is left as it was.
                GlideApp.with(requireView().findViewById<MaterialCardView>(R.id.bankCardView)).load(withdrawal.card?.bank_img).into(object : CustomViewTarget<MaterialCardView, Drawable>(requireView().findViewById<MaterialCardView>(R.id.bankCardView)){
                    override fun onResourceCleared(placeholder: Drawable?) {}

                    override fun onLoadFailed(errorDrawable: Drawable?) {}

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        requireView().findViewById<MaterialCardView>(R.id.bankCardView).background = resource
                    }
                })
            })
        }
    }

    override fun getViewModelClass(): Class<WithdrawalViewModel> {
        return WithdrawalViewModel::class.java
    }
}
