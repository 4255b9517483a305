/*
 * Shows the home feed for guest users by passing its view model to the shared HomeHelper setup
 * with the flag true. A filter chosen on another screen comes back through onActivityResult and
 * replaces the view model's filter.
 */
package com.quarolix.www.com.ui.tourists

import android.app.Activity
import android.content.Intent

import com.quarolix.home.ui.helper.HomeHelper
import com.quarolix.home.viewmodel.HomeViewModel
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.www.com.R

class TouristsHomeFragment : MvvmFragment<HomeViewModel>() {


    override fun getLayout(): Int {
        return R.layout.home_fragment_main
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initEvent() {
        HomeHelper.mainInitEvent(mActivity, this, mView, mViewModel, true)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 666 updates the filter; a missing extra sets it to
        // null.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            data?.let {
                mViewModel?.filter?.value = it.getParcelableExtra("filter")
            }
        }
    }
}
