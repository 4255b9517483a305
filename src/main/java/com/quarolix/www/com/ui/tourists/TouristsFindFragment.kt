/*
 * Shows the find feed for guest users. It reuses FindViewModel and the shared FindHelper setup,
 * passing true as its last argument. Actions that need an account, such as releasing a post, send
 * the visitor to login. The filter button opens a filter screen, and a successful result is
 * written back into the view model's filter LiveData. Video playback through Jzvd is tied to the
 * lifecycle: back presses go to the player first, and every video is released on pause.
 */
package com.quarolix.www.com.ui.tourists

import android.app.Activity
import android.content.Intent
import android.view.View

import cn.jzvd.Jzvd

import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TouristsUtils
import com.quarolix.find.ui.adapter.FindSubListAdapter
import com.quarolix.find.ui.helper.FindHelper
import com.quarolix.find.viewmodel.FindViewModel
import com.quarolix.www.com.R

class TouristsFindFragment : MvvmFragment<FindViewModel>() {


    override fun getLayout(): Int {
        return R.layout.tourists_fragment_find
    }

    override fun getViewModelClass(): Class<FindViewModel> {
        return FindViewModel::class.java
    }

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, requireView().findViewById(R.id.toolbar))
        requireView().findViewById<View>(R.id.btnReleaseFind).setOnClickListener {
            TouristsUtils.toLogin(mActivity)
        }
        requireView().findViewById<View>(R.id.btnFilter).setOnClickListener {
            JumpUtil.jumpFilterActivity(this, mViewModel?.filter?.value)
        }
        // mAdapter is a property initialized at construction, so it already exists here even
        // though it is declared further down.
        FindHelper.mainInitEvent(mActivity, this, mView, mAdapter, mViewModel, true)
    }

    /**
     * These child ids are registered so that taps on them arrive as item child clicks rather than
     * whole-item clicks.
     */
    private val mAdapter = FindSubListAdapter().apply {
        addChildClickViewIds(
            R.id.iv,
            R.id.btnMore,
            R.id.btnAttention,
            R.id.btnPrivateChat,
            R.id.btnFlirt,
            R.id.btnClickLike
        )
    }

    override fun onBackPressed(): Boolean {
        // When the player consumes the back press, for example by leaving fullscreen, the fragment
        // stops here and does not also navigate back.
        if (Jzvd.backPress()) {
            return true
        }
        return super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 666 is applied; a cancelled filter screen
        // leaves the current filter unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            data?.let {
                // When the "filter" extra is missing, the filter becomes null.
                mViewModel?.filter?.value = it.getParcelableExtra("filter")
            }
        }
    }
}
