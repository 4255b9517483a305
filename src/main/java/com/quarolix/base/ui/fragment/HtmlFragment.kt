/*
 * Hosts a WebView that loads the URL passed in the fragment arguments. It exposes a JavaScript
 * bridge named "jsInterface" through which the page reads the login token and intent flags, opens
 * native screens, and starts shares, payments and membership purchases. initEvent sets up the
 * WebView settings and clients, then registers the bridge, then loads the URL; the bridge is added
 * before loadUrl so the first page can use it. Load progress drives both the progress bar and the
 * base class loading indicator. The page reloads on every resume, and the WebView is torn down in
 * onDestroy.
 */
package com.quarolix.base.ui.fragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.LogUtils
import com.quarolix.base.Constans
import com.quarolix.base.R
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.PaySureActivity
import com.quarolix.base.ui.dialog.ShareDialog2
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.ui.vm.VipViewModel
import com.quarolix.base.utils.AndroidToJs
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.UserUtil
import kotlinx.android.synthetic.main.base_fragment_html.*
import org.json.JSONObject

/**
 * VipViewModel supplies buyVipAsync; the purchase flow below also casts the same instance to
 * SafetyVerifyViewModel for the safety check.
 */
class HtmlFragment : MvvmFragment<VipViewModel>() {

    override fun getLayout(): Int {
        return R.layout.base_fragment_html
    }

    override fun getViewModelClass(): Class<VipViewModel> {
        return VipViewModel::class.java
    }

    override fun initEvent() {
        //支持javascript
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        //扩大比例的缩放
        webView.settings.useWideViewPort = true
        //自适应屏幕
        webView.settings.loadWithOverviewMode = true
        // Cookies are accepted for the whole app so page sessions persist; on Lollipop and later,
        // third-party cookies must also be enabled for each WebView separately.
        CookieManager.getInstance().setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        // 开启 DOM storage API 功能
        webView.settings.domStorageEnabled = true
        webView.setVerticalScrollbarOverlay(true)

        //设置WebChromeClient类
        webView.webChromeClient = object : WebChromeClient() {
            // The bar and showLoading are switched on only when the bar is INVISIBLE, so a run of
            // partial updates calls showLoading once. For example, after a finished load, 10 makes
            // the bar visible and shows loading, 40 only moves the bar, and 100 hides both. The
            // null check covers callbacks that arrive after the view is gone.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                //设置进度值
                if (progress != null) {
                    if (newProgress == 100) {
                        //网页加载完毕，关闭ProgressBar
                        progress.visibility = View.INVISIBLE;
                        hideLoading();
                    } else {
                        //网页正在加载，打开ProgressBar
                        if (progress.visibility == View.INVISIBLE) {
                            progress.visibility = View.VISIBLE;
                            showLoading();
                        }
                        //设置ProgressBar的进度
                        progress.progress = newProgress;
                    }
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        //设置WebViewClient类
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val start = Uri.parse(arguments?.getString("url") ?: "")
                val target = request?.url ?: return false
                return target.scheme != start.scheme || target.host != start.host || target.port != start.port
            }
        }

        /**
         * H5交互
         */
        webView.addJavascriptInterface(AndroidToJs(object : AndroidToJs.JsInterface {

            // Hands the current login token from UserUtil to the page.
            override fun getAndroidToken(): String {
                return UserUtil.getToken()
            }

            // Reads showVipPop from the hosting activity's intent; with no activity or intent the
            // result is false.
            override fun vipShowPopup(): Boolean {
                mActivity?.let {
                    it.intent?.let {
                        return it.getBooleanExtra("showVipPop", false)
                    }
                }

                return false
            }

            override fun Invitation() {
                JumpUtil.jumpInvitationActivity()
            }
            // True only when the intent's "log" extra equals 15; a missing extra reads as 0, so
            // the result is false.
            override fun goldBack(): Boolean {
                mActivity?.let {
                    it.intent?.let {
                        return it.getIntExtra("log",0) == 15
                    }
                }

                return false
            }

            // Dispatches on the payload's "tag" field to close the activity, post a refresh, open
            // a native screen, share or pay; an unknown tag does nothing. getString throws
            // JSONException when a required key is missing, including "tag" itself.
            override fun nativeOpenWindow(json: String) {
                val jsonObject = JSONObject(json)
                val tag = jsonObject.getString("tag");
                if (tag != null) {
                    when (tag) {
                        "close" -> mActivity?.let {
                            it.finish()
                        }
                        "cash" -> {
                            val withdrawMoney = jsonObject.getString("withdrawMoney")
                            JumpUtil.jumpWithdrawalActivity(withdrawMoney)
                        }
                        "refresh" -> LiveDataBus.get("PaySuccessFresh", Boolean::class.java)
                            .post(true)
                        "h52Main" -> JumpUtil.jumpMainActivity(0, 1)
                        "h52Find" -> JumpUtil.jumpOtherFindActivity()
                        "h52Order" -> JumpUtil.jumpMainActivity()
                        "h52MainChat" -> JumpUtil.jumpMainActivity(2, 1)
                        "h52MainFind" -> JumpUtil.jumpMainActivity(1, 1)
                        "h52Set" -> JumpUtil.jumpProfileActivity(null)
                        "setBack" -> JumpUtil.jumpProfileActivity(null)
                        "h52OrderPublish" -> JumpUtil.jumpMainActivityOpen(0, 1)
                        "h52Goodess" -> JumpUtil.jumpProveActivity(1)
                        "h52KuFuChat" -> {
                            // Picks a service account by uid modulo the list size, so the same
                            // user always gets the same account; for example, uid 1005 with 4
                            // accounts gives index 1. A non-numeric uid makes toInt throw, and the
                            // index stays 0.
                            var arr: Int = 0;
                            try {
                                arr = UserUtil.getUid().toInt() % Constans.system_Service.size;
                            } catch (e: Exception) {

                            }
                            JumpUtil.jumpChatActivity(Constans.system_Service[arr], "天使的面具客服")
                        }
                        "h5BackLogin" -> JumpUtil.jumpLogin()
                        "accountCheckDetail" -> JumpUtil.jumpMyWalletActivity()
                        "walletSet" -> JumpUtil.jumpPaySafetyActivity()
                        "customerService" -> {
                            // Same account selection as the h52KuFuChat branch.
                            var arr: Int = 0;
                            try {
                                arr = UserUtil.getUid().toInt() % Constans.system_Service.size;
                            } catch (e: Exception) {

                            }
                            JumpUtil.jumpChatActivity(Constans.system_Service[arr], "天使的面具客服")
                        }
                        "realAuth" -> JumpUtil.jumpProveActivity(0)
                        "realName" -> JumpUtil.jumpPaySafetyActivity(2)
                        "photoBack" -> JumpUtil.jumpPhotoAlbumActivity(2, 1)
                        "recShare" -> {
                            // title, desc and link are all required; the dialog is shown through
                            // childFragmentManager, which ties it to this fragment.
                            val title = jsonObject.getString("title")
                            val desc = jsonObject.getString("desc")
                            val link = jsonObject.getString("link")
                            val pushShareDialog = ShareDialog2.newInstance(title, desc, link)
                            pushShareDialog.show(childFragmentManager)
                        }

                        "toPay" -> {
                            // orderNum, payType, payMoney and payUrl are required, so a missing
                            // one throws and no payment screen opens.
                            val orderNum = jsonObject.getString("orderNum")
                            val payType = jsonObject.getString("payType")
                            val payMoney = jsonObject.getString("payMoney")
                            val payUrl = jsonObject.getString("payUrl")
                            // When optional keys are absent, payTag falls back to "freeTag" and
                            // tel and sex fall back to empty strings.
                            val payTag = if (jsonObject.has("payTag"))jsonObject.getString("payTag") else  "freeTag"
                            val tel = if (jsonObject.has("tel"))jsonObject.getString("tel") else  ""
                            val sex  = if (jsonObject.has("sex"))jsonObject.getString("sex") else  ""
                            PaySureActivity.start(
                                mActivity, orderNum,
                               payType,
                                payMoney,
                                payUrl,
                                payTag,
                                tel,
                                sex
                            )
                        }
                    }
                }

            }


            // A null vipID does nothing. On success the page reloads so it shows the new
            // membership, then an alert reports success. A failure with code 119 passes the
            // response data to PaySafetyUtils.safetyPay, and its callback supplies a sign that
            // retries the same vipID with only a success handler. Other failure codes are ignored.
            override fun appBuyVip(vipID: String?) {
                vipID?.let {
                    mViewModel?.buyVipAsync(vipID,
                        CallBack.Builder({
                            webView.reload()
                            DialogUtil.showAlertDialog(webView.context, "提示", "购买会员成功！")
                        }, { bean ->
                            bean?.let {
                                if (bean.code == 119) {
                                    mActivity?.let { activity ->
                                        PaySafetyUtils.safetyPay(
                                            activity,
                                            bean.data,
                                            "购买会员",
                                            mViewModel as SafetyVerifyViewModel
                                        ) { sign ->
                                            mViewModel?.buyVipAsync(vipID,
                                                CallBack.Builder({
                                                    webView.reload()
                                                    DialogUtil.showAlertDialog(
                                                        webView.context,
                                                        "提示",
                                                        "购买会员成功！"
                                                    )
                                                }), sign)
                                        }
                                    }
                                }
                            }
                        }))
                }
            }
        }), "jsInterface");

        // The URL is loaded last, after the settings, clients and bridge are all in place.
        val url = arguments?.getString("url");
        webView.loadUrl(url);
    }

    /**
     * Back first walks the WebView history; only when no earlier page remains is the press left to
     * the base class.
     */
    override fun onBackPressed(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack() //goBack()表示返回WebView的上一页面
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Reloads on every resume, including the first one after creation, so returning from a screen
     * opened through the bridge shows fresh page state.
     */
    override fun onResume() {
        super.onResume()
        webView.reload()
    }

    /**
     * Loading is stopped, JavaScript is disabled and about:blank is loaded before destroy. After
     * that the static callback is cleared, and WebStorage.deleteAllData removes web storage for
     * every origin in the app, not just this page.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.removeAllViews()
            webView.loadUrl("about:blank")
            webView.destroy()
            releaseAllWebViewCallback()
            WebStorage.getInstance().deleteAllData()
        }
    }


    /**
     * 通过反射清空 BrowserFrame 中静态的 sConfigCallback
     */
    fun releaseAllWebViewCallback() {
        // The field is looked up by reflection; where BrowserFrame or sConfigCallback does not
        // exist, the exception is only logged.
        try {
            val sConfigCallback = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sConfigCallback")
            sConfigCallback.isAccessible = true
            // A null receiver is used because the field is static, so setting it to null clears it
            // for the whole process.
            sConfigCallback.set(null, null)
        } catch (e: Exception) {
            LogUtils.eTag("HtmlActivity", "ActivityWebView.class::" + e)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String) = HtmlFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
            }
        }
    }
}
