package com.quarolix.base.mv.mvvm

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quarolix.base.mv.base.BaseFragment

abstract class MvvmFragment<T : BaseViewModel> : BaseFragment() {
    /**
     * Null until onAttach runs.
     */
    var mViewModel: T? = null
        protected set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the host activity, so this shares the activity's instance of that class;
        // mActivity must be a FragmentActivity or the cast throws.
        mViewModel = ViewModelProviders.of(mActivity as FragmentActivity).get(getViewModelClass())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is the host activity's (shared with its screens), so closing a fragment
        // leaves it running; the activity recycles it.
    }

    protected abstract fun getViewModelClass(): Class<T>
}
