/*
 * Shows a dismissible dialog with an auto-playing banner carousel built from an Alert's list.
 * newInstance stores that list in the fragment arguments, and initEventAndData reads it back,
 * configures the Banner and its click handling, and wires the close button. onStart and onStop
 * start and stop the carousel in step with the dialog's visibility.
 */
package com.quarolix.home.ui.dialog

import android.os.Bundle
import android.widget.ImageButton
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.quarolix.base.bean.home.Alert
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.adapter.BannerImageAdapter
import com.quarolix.base.utils.dealUrlJump
import com.quarolix.home.R

class GuideDialog : BaseDialog() {
    init {
        setMargin(20)
    }

    companion object {
        @JvmStatic
        fun newInstance(alert: Alert) = GuideDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("banners", alert.list)
            }
        }
    }

    override fun getLayout() = R.layout.dialog_guide

    override fun initEventAndData() {
        arguments?.run {
            getParcelableArrayList<BannerBean>("banners")?.let { list ->
                requireView().findViewById<Banner<Any, BannerImageAdapter<Any>>>(R.id.banner).apply {
                    setIndicator(CircleIndicator(mActivity))
                    setIndicatorNormalColor(
                        SkinManager.getInstance().getColor(R.color.text_white2)
                    )
                    // A new adapter is created only the first time; later calls reuse the existing
                    // one and replace its data.
                    if (adapter == null) {
                        BannerImageAdapter<Any>(list).apply {
                            setOnBannerListener { data, position ->
                                mActivity?.run {
                                    // The adapter is typed Any, so entries that are not BannerBean
                                    // are ignored. An empty data field opens banner_url in
                                    // HtmlActivity; otherwise data goes to dealUrlJump.
                                    if (data is BannerBean) {
                                        if (data.data.isNullOrEmpty()) {
                                            HtmlActivity.start(this, data.banner_url, data.title)
                                        } else {
                                            dealUrlJump(data.data)
                                        }
                                    }
                                }
                            }
                        }.run {
                            setAdapter(this)
                        }
                    } else {
                        adapter?.setDatas(list.toList())
                        adapter?.notifyDataSetChanged()
                    }
                    start()
                }

            }
        }
        requireView().findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes autoplay each time the dialog becomes visible again, matching the stop in
        // onStop.
        requireView().findViewById<Banner<Any, BannerImageAdapter<Any>>>(R.id.banner)?.start()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<Banner<Any, BannerImageAdapter<Any>>>(R.id.banner)?.stop()
    }
}
