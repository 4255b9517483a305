/*
 * Shows a bottom sheet for sharing a link. It offers a QR code of the link, WeChat chat and
 * Moments buttons, and a copy-to-clipboard button. The newInstance overloads all end in an
 * arguments bundle holding title, desc, link and optionally a PNG thumbnail under "thumbData". The
 * Drawable and Bitmap variants first turn their image into those bytes. initEventAndData reads the
 * link once and shares it with every button. weCharShare then builds the WeChat request from the
 * bundle, falling back to a user-specific page URL and the launcher icon when link or thumbnail
 * are missing.
 */
package com.quarolix.base.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.QRCodeUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import java.io.ByteArrayOutputStream

class ShareDialog : BaseDialog() {
    private var onClickListener: View.OnClickListener? = null

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_share
    }

    fun setOnClickListener(onClickListener: View.OnClickListener): ShareDialog {
        this.onClickListener = onClickListener
        return this
    }

    override fun initEventAndData() {
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Read once here and captured by every click lambda below, so all actions use the same
        // link.
        var shareUrl: String? = null;
        arguments?.run {
            shareUrl = getString("link")
        }
        // The QR code is rendered at 480 by 480 pixels from the same link the buttons share.
        requireView().findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(QRCodeUtil.createQRCodeBitmap(shareUrl, 480, 480));
        //微信好友
        requireView().findViewById<TextView>(R.id.btn_wx).setOnClickListener {
            weCharShare(0, shareUrl)
        }
        requireView().findViewById<TextView>(R.id.btn_pyq).setOnClickListener {
            weCharShare(1, shareUrl)
        }
        requireView().findViewById<TextView>(R.id.btn_link).setOnClickListener {
            val clipboard =
                mActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clipboard gets the link as plain text; a null link yields an empty clip.
            val clip = ClipData.newPlainText("Label", shareUrl)
            clipboard.setPrimaryClip(clip)
            ToastUtils.showShort("复制成功！")
        }

    }

    /**
     * sceneType selects the WeChat target: the chat button passes 0 and the Moments button passes
     * 1. The request wraps a webpage object whose title, description and thumbnail come from the
     * arguments bundle.
     */
    private fun weCharShare(sceneType: Int, shareUrl: String? = null) {
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        val webpage = WXWebpageObject()
        // Default target is the base URL plus the share page path and the current uid, for example
        // base + "/hw/share/index.html?id_no=" + uid.
        webpage.webpageUrl = String.format("%s%s%s", XUtils.getBaseUrl(), "/hw/share/index.html?id_no=", UserUtil.getUid());

        // Only a non-empty link replaces the default. The ShareBean overload turns a null link
        // into "", so in that case the uid page is shared.
        if (shareUrl?.isNotEmpty() == true) {
            webpage.webpageUrl = shareUrl
        }
        val msg = WXMediaMessage(webpage)
        arguments?.run {
            msg.title = getString("title")
            msg.description = getString("desc")
            // Without passed thumbnail bytes, the launcher icon is encoded as WEBP at quality 100
            // for the thumbnail. If arguments is null, this block is skipped and the message has
            // no title, description or thumbnail.
            msg.thumbData = getByteArray("thumbData") ?: ImageUtils.bitmap2Bytes(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_launcher
                ), Bitmap.CompressFormat.WEBP, 100
            )
        }
        req.message = msg
        req.scene = sceneType //0是分享到聊天界面;1分享到朋友圈;2分享到收藏
        // The request carries the current uid as userOpenId.
        req.userOpenId = UserUtil.getUid()
        val api =
            WXAPIFactory.createWXAPI(mActivity?.applicationContext, "YOUR_WECHAT_APP_ID", false)
        api.sendReq(req)
    }
    companion object {

        @JvmStatic
        fun newInstance(shareBean: ShareBean): ShareDialog {
            // Null bean fields become empty strings so the bundle never holds null for these keys.
            return newInstance(shareBean.title ?: "", shareBean.desc ?: "", shareBean.link ?: "")
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String): ShareDialog {
            val dialog = ShareDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putString("link", link)
            dialog.arguments = bundle
            return dialog
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String, drawable: Drawable): ShareDialog {
            // Scales to an 80 by 80 bitmap, keeping an alpha channel (ARGB_8888) only when the
            // drawable is not opaque, else using RGB_565.
            val bitmap: Bitmap =
                drawable.toBitmap(
                    80,
                    80,
                    if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
                )
            return newInstance(title, desc, link, bitmap)
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String, bitmap: Bitmap): ShareDialog {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 70 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream)
            val byteArray: ByteArray = stream.toByteArray()
            return newInstance(title, desc, link, byteArray)
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String, byteArray: ByteArray): ShareDialog {
            val dialog = ShareDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putString("link", link)
            // These bytes take precedence over the launcher-icon fallback in weCharShare.
            bundle.putByteArray("thumbData", byteArray)
            dialog.arguments = bundle
            return dialog
        }
    }

    data class ShareBean(
        var title: String?,
        var desc: String?,
        var link: String?,
    ) : Parcelable {
        /**
         * Fields are read in the same order writeToParcel writes them (title, desc, link);
         * changing either order mixes up the values.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(desc)
            parcel.writeString(link)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ShareBean> {
            override fun createFromParcel(parcel: Parcel): ShareBean {
                return ShareBean(parcel)
            }

            override fun newArray(size: Int): Array<ShareBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
