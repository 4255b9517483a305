/*
 * Opens the withdrawal screen, whose fragments live in a navigation graph, and decides at start
 * whether to jump straight to withdrawalFragment3. `start` passes the amount as the "money" extra.
 * `initEventAndData` reads that extra and either navigates at once or waits for the view model's
 * withdrawal data.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.WithdrawalViewModel

class WithdrawalActivity : MvvmActivity<WithdrawalViewModel>() {

    companion object {
        /**
         * If `context` is null, `run` is skipped, nothing starts and the call returns null.
         */
        fun start(context: Context?,money:String) = context?.run {
            val intent = Intent(this, WithdrawalActivity::class.java)
            intent.putExtra("money",money)
            startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<WithdrawalViewModel> {
        return WithdrawalViewModel::class.java
    }

    override fun getLayout(): Int = R.layout.user_activity_withdrawal

    override fun initEventAndData() {
        // This is exact string equality, so "0.00" or a missing extra takes the observer branch,
        // which navigates only once the loaded withdrawal has a null card.
        if (intent.getStringExtra("money")=="0"){
            Navigation.findNavController(this, R.id.nav_withdrawal_fragment).navigate(R.id.withdrawalFragment3)
        }else{
            mViewModel.withdrawal.observe(this, Observer {
                if (it.card==null){
                    Navigation.findNavController(this, R.id.nav_withdrawal_fragment).navigate(R.id.withdrawalFragment3)
                }
            })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.nav_withdrawal_fragment).navigateUp()
    }
}
