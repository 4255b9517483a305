/*
 * Shows a bottom-anchored dialog with a swipeable carousel of five poster backgrounds. Each poster
 * is overlaid with the stored user's avatar, nickname and uid, plus a QR code of the "link"
 * argument. Buttons share to a WeChat chat, share to the WeChat timeline, or copy the link. The
 * companion factories put title, desc, link and optional thumbnail bytes into the arguments, and
 * initEventAndData and weCharShare read them back. The banner adapter records every bound holder
 * in holders, so a timeline share can only capture a poster after its page has been bound.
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
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.quarolix.base.R
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.ui.vm.SharePosterVM
import com.quarolix.base.utils.QRCodeUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.glide.GlideUtils
import java.io.ByteArrayOutputStream

class ShareDialog2 : MvvmDialog<SharePosterVM>() {

    private var onClickListener: View.OnClickListener ?= null

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_share2
    }


    /**
     * Stores the listener and returns this so the call can be chained onto a factory result.
     */
    fun setOnClickListener(onClickListener: View.OnClickListener): ShareDialog2 {
        this.onClickListener = onClickListener
        return this
    }

    /**
     * Called to wire the views, so requireView() must already return this dialog's inflated
     * layout.
     */
    override fun initEventAndData() {

        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        // A missing link becomes an empty string. That empty string is then encoded in the QR code
        // and copied by the link button, while the chat share falls back to its built URL.
        var link = arguments?.getString("link")?:""

        val list: MutableList<Int> = mutableListOf()
        list.add(R.drawable.share_background01)
        list.add(R.drawable.share_background02)
        list.add(R.drawable.share_background03)
        list.add(R.drawable.share_background04)
        list.add(R.drawable.share_background05)
        // The user row is read once here and captured by every bound page. A null user leaves the
        // name, uid and avatar key null on each poster.
        val user = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()
        val banner = requireView().findViewById<Banner<Int, BannerAdapter<Int, BaseViewHolder>>>(R.id.banner)
        // If the banner already has an adapter, its data is replaced and refreshed instead of a
        // second adapter being attached.
        if (banner?.adapter == null) {
            banner?.setAdapter(object : BannerAdapter<Int, BaseViewHolder>(list) {
                override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                    val holder = BaseViewHolder(
                        LayoutInflater.from(parent?.context).inflate(
                            R.layout.dialog_share2_item, parent, false
                        )
                    )
                    return holder
                }

                override fun onBindView(holder: BaseViewHolder?, data: Int?, position: Int, size: Int) {


                    holder?.let {
                        data?.let {
                            holder.setImageResource(R.id.iv_bg, it)
                        }
                        val imageView = holder.getView<ImageView>(R.id.iv_head)
                        GlideUtils.loadHead(
                            imageView,
                            user?.uid,
                            user?.loginTime?.toString(),
                        )
                        holder.setText(R.id.tv_name, user?.nickname)
                        holder.setText(R.id.tv_inv_code, "邀请码："+user?.uid)
                        // The QR bitmap is rebuilt at 480×480 on every bind, so revisiting a page
                        // regenerates it.
                        holder.setImageBitmap(R.id.iv_qr_code, QRCodeUtil.createQRCodeBitmap(link, 480, 480))
                        LogUtils.e(holder.itemView.isAttachedToWindow,holders.get(banner?.currentItem?:0))
                        // Keyed by adapter position, so a later bind of the same position replaces
                        // the earlier holder. weCharShare looks holders up by banner.currentItem,
                        // so an entry must exist for the page being shown.
                        holders.put(holder.adapterPosition,holder)
                    }

                }

            })
        } else {
            banner?.adapter?.setDatas(list)
            banner?.adapter?.notifyDataSetChanged()
        }
        banner?.setIndicator(CircleIndicator(mActivity))



        // Scene 0 is the WeChat SDK's chat scene, which sends a webpage link card.
        requireView().findViewById<TextView>(R.id.btn_wx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                weCharShare(0, link)
            }
        })
        // Scene 1 is the WeChat SDK's timeline scene, which sends a capture of the current poster
        // as an image.
        requireView().findViewById<TextView>(R.id.btn_pyq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                weCharShare(1, link)
            }
        })
        requireView().findViewById<TextView>(R.id.btn_link).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val cm = mActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", link))
                ToastUtils.showShort("复制成功！")
            }
        })
    }

    /**
     * Filled only by onBindView and read by weCharShare, which makes it the link between the
     * carousel and the image share.
     */
    var holders : SparseArray<BaseViewHolder> = SparseArray<BaseViewHolder>()

    /**
     * Branches on sceneType. Scene 1 captures the visible poster's imgLayout and sends it as an
     * image; any other value sends a webpage message. Both branches set the same transaction tag
     * and use the uid as userOpenId.
     */
    private fun weCharShare(
        sceneType: Int,
        shareUrl: String
    ) {
        if (sceneType==1){
            // 朋友圈分享当前海报截图
            val banner = requireView().findViewById<Banner<*, *>>(R.id.banner)
            // Takes the holder recorded for the page the banner is currently showing.
            val itemView = holders.get(banner?.currentItem?:0).itemView
            // The share is silently skipped if the item layout has no imgLayout view.
            val imgLayout1 = itemView.findViewById<View>(R.id.imgLayout) ?: return
            LogUtils.e(imgLayout1.isAttachedToWindow,holders.get(banner?.currentItem?:0))
            // Posting to the view's queue delays the capture until after pending layout work, so
            // the view is measured when captureView runs.
            imgLayout1.post(object : Runnable {
                override fun run() {
                    val bitmap = mViewModel?.captureView(imgLayout1)
                    bitmap?.let {
                        val req = SendMessageToWX.Req()
                        req.transaction = "webpage"
                        val msg = WXMediaMessage(WXImageObject(bitmap))
                        // Without arguments, the message goes out with no title, description or
                        // thumbnail.
                        arguments?.let {
                            msg.title = it.getString("title")
                            msg.description = it.getString("desc")
                            // The thumbnail is scaled to 80×140 px. PNG is lossless, so Android
                            // ignores the quality value of 70.
                            val bmp = Bitmap.createScaledBitmap(bitmap, 80, 140, true)
                            bitmap.recycle()
                            val output = ByteArrayOutputStream()
                            bmp.compress(Bitmap.CompressFormat.PNG, 70, output)
                            msg.thumbData = output.toByteArray()
                        }
                        req.message = msg
                        req.scene =  sceneType
                        req.userOpenId = UserUtil.getUid()
                        val api = WXAPIFactory.createWXAPI(mActivity?.getApplicationContext(), "YOUR_WECHAT_APP_ID", false)
                        api.sendReq(req)
                    }
                }
            })
        }else{
            val req = SendMessageToWX.Req()
            //用于唯一标识一个请求
            req.transaction = "webpage"
            //初始化一个 WXWebpageObject 对象，填写 url
            val webpage = WXWebpageObject()
            // The default URL joins the base URL, the share page path and the uid with no
            // separators, for example base + "/hw/share/index.html?id_no=" + "42".
            webpage.webpageUrl = String.format(
                "%s%s%s",
                 XUtils.getBaseUrl(), "/hw/share/index.html?id_no=",
                UserUtil.getUid()
            )
            // A non-empty link passed to the dialog overrides the built default URL.
            if (shareUrl.isNotEmpty()){
                webpage.webpageUrl = shareUrl
            }
            val msg = WXMediaMessage(webpage)
            arguments?.let {
                msg.title = it.getString("title")
                msg.description =it.getString("desc")
                // Thumbnail bytes supplied through a factory are used as given. Otherwise the
                // launcher icon is encoded as WEBP at quality 100.
                msg.thumbData = it.getByteArray("thumbData")?: ImageUtils.bitmap2Bytes(
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher),
                    Bitmap.CompressFormat.WEBP, 100
                )
            }

            req.message = msg
            req.scene =  sceneType
            req.userOpenId = UserUtil.getUid()
            val api = WXAPIFactory.createWXAPI(mActivity?.getApplicationContext(), "YOUR_WECHAT_APP_ID", false)
            api.sendReq(req)
        }

    }


    override fun getViewModelClass(): Class<SharePosterVM> {
        return SharePosterVM::class.java
    }

    companion object {

        /**
         * Null fields of the bean become empty strings before delegating, so the arguments never
         * hold null for these three keys.
         */
        @JvmStatic
        fun newInstance(shareBean: ShareDialog.ShareBean):ShareDialog2{
            val title = shareBean.title?:""
            val desc = shareBean.desc?:""
            val link = shareBean.link?:""
            return newInstance(title,desc,link)
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String): ShareDialog2 {
            val s = ShareDialog2()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putString("link", link)
            s.arguments = bundle
            return s
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String,drawable: Drawable): ShareDialog2 {
            // The drawable is rendered at 80×80. Opaque drawables use RGB_565, which has no alpha
            // at 2 bytes per pixel, and others use ARGB_8888 to keep transparency.
            val bitmap = drawable.toBitmap(80, 80, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            return newInstance(title,desc,link,bitmap)
        }

        @JvmStatic
        fun newInstance(title: String, desc: String, link: String,bitmap: Bitmap): ShareDialog2 {
            val output = ByteArrayOutputStream()
            // The quality argument is ignored for PNG, so the bytes are a lossless encoding of the
            // bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, output)
            val byteArray = output.toByteArray()
            return newInstance(title,desc,link,byteArray)
        }

        @JvmStatic
        fun newInstance(title: String, desc: String,link:String,byteArray: ByteArray): ShareDialog2 {
            val s = ShareDialog2()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putString("link", link)
            bundle.putByteArray("thumbData", byteArray)
            s.arguments = bundle
            return s
        }

    }





}
