/*
 * Shows a QR code for signing in to WeChat from another device, then hands the resulting auth code
 * to the rest of the app. On setup, the view model fetches a ticket. Its success callback builds a
 * signature string from the app id, a nonce, the ticket and a millisecond timestamp, hashes it
 * with SHA-1 to lowercase hex, and starts the OAuth request with this dialog as the listener. The
 * SDK then calls back with the QR image, a notice when the code is scanned, and a final result; on
 * success the code is posted on the "weChatLogin" bus and the dialog closes. The OAuth object is
 * released when the view is destroyed.
 */
package com.quarolix.www.com.ui.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.md5.MD5
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.LoginViewModel

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random

class ScanQRCodeLoginDialog : MvvmDialog<LoginViewModel>(), OAuthListener {

    /**
     * Created in initEventAndData and detached in onDestroyView; while it is null, the safe call
     * in the ticket callback starts no request.
     */
    private var oauth: IDiffDevOAuth? = null

    init {
        setMargin(40)
    }

    override fun getViewModelClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.dialog_qrcode_login
    }

    override fun initEventAndData() {
        oauth = DiffDevOAuthFactory.getDiffDevOAuth()
        // Must come after the oauth assignment, because the ticket callback calls auth on that
        // object.
        getTick()

    }

    override fun onAuthGotQrcode(
        qrcodeImgPath: String?,
        imgBuf: ByteArray?
    ) {
        var bitmap: Bitmap? = null
        // Prefers the in-memory image bytes, and falls back to the file path when no bytes arrived
        // or they could not be decoded.
        if (imgBuf != null) {
            bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(qrcodeImgPath)
        }
        view!!.findViewById<ImageView>(R.id.qrcode_iv)?.visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.qrcode_iv)?.setImageBitmap(bitmap)
        view!!.findViewById<TextView>(R.id.qrcode_status_tv)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.qrcode_status_tv)?.text = "微信扫描二维码登录"
    }

    override fun onQrcodeScanned() {
        view!!.findViewById<TextView>(R.id.qrcode_status_tv)?.text = "点击确认登录"
        view!!.findViewById<TextView>(R.id.qrcode_status_tv)?.visibility = View.VISIBLE
    }

    override fun onAuthFinish(
        errCode: OAuthErrCode?,
        authCode: String?
    ) {
        // A missing code or result counts as a failure before the error code is examined.
        if (errCode == null || authCode == null) {
            ToastUtils.showShort("登录失败，请重新登录")
            return
        }
        var result = ""
        when (errCode) {
            // Only this branch returns without a toast; every other code, including ones not
            // listed, shows its message.
            OAuthErrCode.WechatAuth_Err_OK -> {
                andgetcode(authCode)
                return
            }
            OAuthErrCode.WechatAuth_Err_NormalErr -> result = "登录失败，一般错误"
            OAuthErrCode.WechatAuth_Err_NetworkErr -> result = "登录失败，网络错误"
            OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> result = "json解码失败"
            OAuthErrCode.WechatAuth_Err_Cancel -> result = "用户取消"
            OAuthErrCode.WechatAuth_Err_Timeout -> result = "登录失败，超时错误"
            else -> result = "未知错误！"
        }
        ToastUtils.showShort(result)
    }

    private fun andgetcode(authCode: String) {
        showLoading()
        // Posts the auth code to listeners on the "weChatLogin" channel, then closes the dialog.
        LiveDataBus.get("weChatLogin").post(authCode)
        dismiss()
    }

    private fun genTimestamp(): String {
        return System.currentTimeMillis().toString()
    }

    private fun genNonceStr(): String {
        // Seeded with the current time. The nonce is the MD5 of the app id, a random number from 0
        // to 9999 and the current millis; if MD5 is unavailable, the unhashed concatenation is
        // used instead.
        val random = Random(System.currentTimeMillis())
        return try {
            MD5.getStringMD5("YOUR_WECHAT_APP_ID" + random.nextInt(10000) + System.currentTimeMillis())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            "YOUR_WECHAT_APP_ID" + random.nextInt(10000) + System.currentTimeMillis()
        }
    }

    private val HEX_DIGITS =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Each byte yields two characters, high nibble first: byte 0x3A gives "3a". Masking with 0x0f
     * keeps sign-extended negative bytes in range, so -1 gives "ff".
     */
    private fun getFormattedText(bytes: ByteArray): String {
        val len = bytes.size
        val buf = StringBuilder(len * 2)
        // 把密文转换成十六进制的字符串形式
        for (j in 0 until len) {
            buf.append(HEX_DIGITS[bytes[j].toInt() shr 4 and 0x0f])
            buf.append(HEX_DIGITS[bytes[j].toInt() and 0x0f])
        }
        return buf.toString()
    }

    /**
     * A null input returns null, and any digest failure is rethrown as an unchecked exception.
     */
    private fun encode(str: String?): String? {
        if (str == null) {
            return null
        }
        try {
            val messageDigest: MessageDigest = MessageDigest.getInstance("SHA1")
            messageDigest.update(str.toByteArray())
            return getFormattedText(messageDigest.digest())
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further SDK callbacks into this dialog, whose view is gone after
        // super.onDestroyView.
        oauth?.removeAllListeners()
        oauth?.detach()
    }

    private fun getTick() {
        mViewModel?.getTick(object : CallBack<String>() {
            override fun onSuccess(data: String) {
                val timestamp = genTimestamp()
                val nonceStr = genNonceStr()
                // Keys are in alphabetical order, and the ticket is the server response data. The
                // same nonce and timestamp are passed to auth so they match the signed string.
                val signString = String.format(
                    "appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s",
                    "YOUR_WECHAT_APP_ID",
                    nonceStr,
                    data,
                    timestamp
                )
                oauth?.auth(
                    "YOUR_WECHAT_APP_ID",
                    "snsapi_userinfo",
                    nonceStr,
                    timestamp,
                    encode(signString),
                    this@ScanQRCodeLoginDialog
                )
            }
        })
    }
}
