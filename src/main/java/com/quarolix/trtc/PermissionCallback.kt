/*
 * Permission callback whose granted and denied results are both ignored.
 */
package com.quarolix.trtc

import com.blankj.utilcode.util.PermissionUtils

class PermissionCallback : PermissionUtils.SimpleCallback {
    override fun onDenied() {}
    override fun onGranted() {
    }
}
