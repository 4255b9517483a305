/*
 * Hosts the home screen on a HomeViewModel and wires its events once the view exists. initEvent
 * hands setup to HomeHelper, passes the filter button to HookViewClickUtil after layout, and
 * listens on the "guide" bus channel to overlay a guide on the switch button. Hiding that guide
 * stores a flag and posts on "getAlertAsync". A result for request 666 stores the returned filter
 * in the view model and reloads the list.
 */
package com.quarolix.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.widget.guideview.Guide
import com.quarolix.base.widget.guideview.GuideBuilder
import com.quarolix.home.R
import com.quarolix.home.ui.guide.BtnSwitchComponent
import com.quarolix.home.ui.helper.HomeHelper
import com.quarolix.home.viewmodel.HomeViewModel

class HomeFragment : MvvmFragment<HomeViewModel>() {


    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.home_fragment_main
    }



    override fun initEvent() {
        HomeHelper.mainInitEvent(mActivity, this, mView,
            mViewModel, false)
        mActivity?.let {
            val rootView: View? = it.window?.decorView
            // Posting to the decor view defers the lookup until after the pending layout pass,
            // when requireView() and the filter button are available.
            rootView?.post { HookViewClickUtil.hookView(requireView().findViewById<ImageButton>(R.id.btnFilter)) }
        }
        // Shows the switch-button guide when a "guide" event arrives
        LiveDataBus.get("guide",Int::class.java).observe(this, Observer {
            val rootView: ImageButton? = requireView().findViewById(R.id.btnSwitch)
            // Posting again waits for the switch button to be laid out so the guide can measure
            // and highlight it.
            rootView?.post {

                mActivity?.let {

                    val builder = GuideBuilder().apply {
                        setTargetView(requireView().findViewById<ImageButton>(R.id.btnSwitch))
                        setAlpha(200)
                        setHighTargetGraphStyle(1)
                        setHighTargetPadding(10)
                        setAutoDismiss(false)
                        // Only a hide (false) triggers the follow-up, so showing the guide changes
                        // nothing.
                        setOnVisibilityChangedListener {
                            if(!it){
                                SPUtils.getInstance("base").put("guideMain",true)
                                LiveDataBus.get("getAlertAsync").post(true)
                            }
                        }
                        addComponent(
                            BtnSwitchComponent(
                            )
                        )
                    }

                    val guide: Guide = builder.createGuide()
                    guide.show(it)
                }
            }

        })



    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, leaves the filter and list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            data?.let { result->
                mViewModel?.filter?.value = result.getParcelableExtra("filter")
                mViewModel?.let {vm ->
                    with(requireView()){
                        val pager : ViewPager2? = requireView().findViewById(R.id.viewPager)
                        // The second argument is the pager's zero-based index plus one, so the
                        // first page sends 1; the !! throws if the layout has no viewPager.
                        vm.getHomeList(1,
                            pager!!.currentItem + 1
                        )
                    }
                }
            }
        }
    }



}
