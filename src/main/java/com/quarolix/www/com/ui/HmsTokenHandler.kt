/*
 * Logs the result code of the HMS push token request.
 */
package com.quarolix.www.com.ui

import com.blankj.utilcode.util.LogUtils
import com.huawei.android.hms.agent.push.handler.GetTokenHandler

object HmsTokenHandler : GetTokenHandler {
    override fun onResult(resultCode: Int) {
        LogUtils.i("huawei push get token result code: $resultCode")
    }
}
