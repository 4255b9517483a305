/*
 * Collects a region, a per-minute price and an anonymity flag, then places a video order through
 * CreateOrderViewModel. The optional cover argument is shown center-cropped under a color filter
 * as the header. The chosen price lives as a string in tv3.tag: it starts at "40", may be replaced
 * by the async price list or by CreateOrderRewardDialog, and submit reads it from there. onResume
 * reloads themeList, whose vip_level gates the anonymity switch.
 */
package com.quarolix.order.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.VipHintDialog
import com.quarolix.base.utils.JumpUtil
import com.quarolix.order.R
import com.quarolix.order.create.CreateOrderViewModel
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import cn.qqtheme.framework.picker.AddressPicker
import kotlinx.android.synthetic.main.order_dialog_create_order_video.*

class CreateOrderVideoDialog : MvvmDialog<CreateOrderViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(pro_max_cover: String? = null): CreateOrderVideoDialog {
            return CreateOrderVideoDialog().apply {
                arguments = Bundle().apply {
                    putString("pro_max_cover", pro_max_cover)
                }
            }
        }
    }

    override fun getViewModelClass(): Class<CreateOrderViewModel>  = CreateOrderViewModel::class.java

    override fun getLayout() = R.layout.order_dialog_create_order_video

    override fun initEventAndData(){
        GlideApp.with(top_bg).load(arguments?.getString("pro_max_cover")).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),ColorFilterTransformation(
            Color.parseColor("#60000000")
        )))).placeholder(R.drawable.place_img).into(top_bg)

        tv2.setOnClickListener {
            // Only the city name is shown, and only when a province comes back.
            mViewModel?.showAddressPicker(mActivity,"不限地区","不限地区", AddressPicker.OnAddressPickListener { province, city, county ->
                if (province != null) {
                    tv2.text = city.areaName
                }
            })
        }

        SpanUtils.with(tv3).append("每分钟40").append("金币，3分钟起聊").create()
        // Matches the initial text so submit has a price even before the list call returns.
        tv3.tag = "40"
        mViewModel?.proPriceListAsync(1,null,null,null,CallBack.Builder({ result->
            if (result.isNotEmpty() && result.size > 1){
                tv3.tag = result[1].video_price
                SpanUtils.with(tv3).append("每分钟").append(result[1].video_price).append("金币，3分钟起聊").create()
                tv3.visibility = View.VISIBLE
            }else{
                tv3.tag = "40"
                tv3.visibility = View.GONE
            }
        }))
        tv3.setOnClickListener {
            CreateOrderRewardDialog.newInstance(1,null,null,null,0,null,null).setOnCallbackListener {
                tv3.tag = it.video_price
                SpanUtils.with(tv3).append("每分钟").append(it.video_price).append("金币，3分钟起聊").create()
            }.show(childFragmentManager)
        }

        // Anonymous orders are only available to VIP users
        switch2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked ){
                // A themeList not yet loaded gives null, which is not 0, so the switch stays on.
                if (mViewModel?.themeList?.value?.vip_level == 0){
                    buttonView.isChecked = false
                    VipHintDialog.newInstance("开通VIP即可发布匿名订单\n保持神秘，让她意想不到！").show(childFragmentManager)
                }
            }
        }
        btnSubmit.setOnClickListener {
            showLoading()
            // Blocks repeat taps; only the failure callback enables it again.
            it.isEnabled = false
            // The anonymity switch is sent as 1 when on and 0 when off.
            mViewModel?.placeOrder(tv2.text.toString(),tv3.tag.toString(),if (switch2.isChecked) 1 else 0,CallBack.Builder({
                JumpUtil.jumpOrderDetailActivity(it)
                // Tells the host activity the order succeeded before it closes.
                mActivity?.setResult(Activity.RESULT_OK, Intent().apply { putExtra("success",true) })
                mActivity?.finish()
            },{
                hideLoading()
                btnSubmit.isEnabled = true
            }))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes theme data on each resume so the VIP check uses current data.
        mViewModel?.getThemeList_2()
    }

}
