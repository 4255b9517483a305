/*
 * Shows the user's invitation code and shares an invitation web page to WeChat. initEvent requests
 * a share URL from H5ViewModel and keeps each value its url LiveData emits in shareUrl. The two
 * share buttons call weCharShare with different scenes. weCharShare uses shareUrl when it is set
 * and non-empty. Otherwise it builds a page from the base URL and the user id, so a tap before the
 * URL arrives still shares a link.
 */
package com.quarolix.user.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.blankj.utilcode.util.ImageUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.ui.vm.H5ViewModel
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R
import kotlinx.android.synthetic.main.user_fragment_inv_share.view.*

class InvShareFragment : MvvmFragment<H5ViewModel>() {

    override fun getViewModelClass(): Class<H5ViewModel> {
        return H5ViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_inv_share
    }

    override fun initEvent() {
        val view = requireView()

        ImmersionUtil.setPaddingSmart(mActivity as Context, view.toolbar)
        view.toolbar.setNavigationOnClickListener { Navigation.findNavController(it).navigateUp() }

        view.inv_id.text = "我的邀请码：" + UserUtil.getUid()
        // In the SDK's SendMessageToWX scene values, 0 sends to a WeChat chat and 1 posts to the
        // Moments timeline.
        view.wxShare.setOnClickListener {
            weCharShare(0)
        }
        view.wxfShare.setOnClickListener {
            weCharShare(1)
        }

        showLoading()
        mViewModel?.getUrl(4)
        // Each emitted value replaces shareUrl, including null or empty ones, and those fall back
        // to the built page.
        mViewModel?.url?.observe(this, Observer {
            hideLoading()
            shareUrl = it
        })
    }

    private var shareUrl: String? = null

    private fun weCharShare(sceneType: Int) {
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        val webPage = WXWebpageObject()
        webPage.webpageUrl = String.format("%s%s%s", XUtils.getBaseUrl(), "/hw/share/index.html?id_no=", UserUtil.getUid())
        if (!shareUrl.isNullOrEmpty()) {
            webPage.webpageUrl = shareUrl
        }
        val msg = WXMediaMessage(webPage)
        msg.title = "X8下载链接分享 "
        msg.description = "Ta的邀请码：" + UserUtil.getUid() + "，点击下载X8一起来约会吧"
        // The thumbnail is the launcher icon encoded as WEBP at quality 100.
        msg.thumbData = ImageUtils.bitmap2Bytes(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher), Bitmap.CompressFormat.WEBP, 100)
        req.message = msg
        req.scene = sceneType
        req.userOpenId = UserUtil.getUid()
        WXAPIFactory.createWXAPI(mActivity?.applicationContext, "YOUR_WX_APP_ID", false).sendReq(req)
    }
}
