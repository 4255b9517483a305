/*
 * Logs the result code when the HMS push connection finishes.
 */
package com.quarolix.www.com.ui

import com.blankj.utilcode.util.LogUtils
import com.huawei.android.hms.agent.common.handler.ConnectHandler

object HmsConnectHandler : ConnectHandler {
    override fun onConnect(resultCode: Int) {
        LogUtils.i("huawei push HMS connect end:$resultCode")
    }
}
