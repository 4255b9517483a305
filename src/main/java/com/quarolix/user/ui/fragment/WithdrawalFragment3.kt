/*
 * Hosts the withdrawal-account form. It gives MvvmFragment its layout and view-model class, and in
 * initEvent it wires the toolbar, the data observer and the submit button. It also holds the Card
 * being edited, which the observer fills from loaded data and ConfirmClickListener completes.
 */
package com.quarolix.user.ui.fragment

import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.user.Withdrawal
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.WithdrawalViewModel

class WithdrawalFragment3 : MvvmFragment<WithdrawalViewModel>() {
    override fun getLayout(): Int = R.layout.user_fragment_withdrawal3
    override fun getViewModelClass(): Class<WithdrawalViewModel> = WithdrawalViewModel::class.java

    /**
     * Null until data with a card arrives or the submit button is first clicked.
     */
    var card: Withdrawal.Card? = null

    // Exposes the protected view model to the listener classes of this screen
    internal val withdrawalViewModel: WithdrawalViewModel?
        get() = mViewModel

    override fun initEvent() {

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        mViewModel?.withdrawal?.observe(this, WithdrawalObserver(this))
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener(ConfirmClickListener(this))
    }

    override fun onBackPressed(): Boolean {
        // An intent extra money equal to "0" closes the whole activity. Any other value, including
        // a missing extra, only pops this destination.
        if (mActivity?.intent?.getStringExtra("money") == "0") {
            mActivity?.finish()
        } else {
            Navigation.findNavController(requireView().findViewById<Toolbar>(R.id.toolbar)).navigateUp()
        }
        // Returning true reports the back press as handled.
        return true
    }
}
