/*
 * Receives WeChat SDK callbacks for a login flow. onCreate builds the API with WX_ID, registers
 * it, and passes the launching intent to handleIntent, which calls back onReq or onResp. onResp
 * turns an auth result into a toast or posts the auth code on the "weChatLogin" LiveDataBus
 * channel, then closes the activity.
 */
package com.quarolix.www.com.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quarolix.base.bus.LiveDataBus

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    companion object{
        const val WX_ID = "YOUR_WECHAT_APP_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(applicationContext,
            WX_ID, false)
        api.registerApp(WX_ID)
        // handleIntent dispatches to this activity as the handler, so api must already be assigned
        // and registered.
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        LogUtils.eTag("WECHAT:onReq()", "你发送到微信请求的响应结果", resp)
        //从微信登录回来 的状态，用户取消 用户拒绝 用户同意
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                if (resp is SendAuth.Resp) {
                    // Other error codes match no branch, so no toast and no post happen.
                    when (resp.errCode) {
                        BaseResp.ErrCode.ERR_USER_CANCEL ->
                            ToastUtils.showShort("用户取消授权")
                        BaseResp.ErrCode.ERR_AUTH_DENIED ->
                            ToastUtils.showShort("用户拒绝授权")
                        BaseResp.ErrCode.ERR_OK -> {
                            //授权成功后，通过事件总线发送授权码
                            LiveDataBus.get("weChatLogin").post(resp.code)
                        }
                    }
                }
            }
        }

        // finish() runs for every response; onReq does not call it.
        finish()
    }

    override fun onReq(req: BaseReq?) {
        LogUtils.eTag("WECHAT:onReq()","微信发送请求到你的应用", req)
    }

}
