/*
 * Lazily obtains the activity's view model from the provider and recycles it on a final destroy,
 * keeping it across configuration changes.
 */
package com.quarolix.base.mv.mvvm

import androidx.lifecycle.ViewModelProviders
import com.quarolix.base.mv.base.BaseActivity

abstract class MvvmActivity<T : BaseViewModel> : BaseActivity() {
    val mViewModel: T by lazy {
        ViewModelProviders.of(this).get(getViewModelClass())
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) mViewModel.recycle()
    }

    protected abstract fun getViewModelClass(): Class<T>
}
