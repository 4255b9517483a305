/*
 * Wraps utilcode's PermissionUtils so callers can request Android runtime permission groups with a
 * callback for a grant and an optional callback for a denial. Each public method names one or more
 * Manifest.permission_group constants and passes them to the private request. That method turns
 * them into utilcode group names, hands rationale prompts to DialogHelper and sorts the result
 * into three outcomes. A grant calls the granted callback. A permanent denial opens an
 * app-settings dialog in place of the denied callback. A plain denial calls the denied callback.
 */
package com.quarolix.base.utils

import android.Manifest
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils

object PermissionHelper {
    @JvmStatic
    fun requestCamera(listener: () -> Unit, deniedListener: (() -> Unit)? = null) {
        request(listener, deniedListener, Manifest.permission_group.CAMERA)
    }

    @JvmStatic
    fun requestStorage(listener: () -> Unit, deniedListener: (() -> Unit)? = null) {
        request(listener, deniedListener, Manifest.permission_group.STORAGE)
    }

    @JvmStatic
    fun requestPhone(listener: () -> Unit, deniedListener: (() -> Unit)? = null) {
        request(listener, deniedListener, Manifest.permission_group.PHONE)
    }

    //请求 关于聊天相关的所有权限
    @JvmStatic
    fun requestChat(listener: (() -> Unit)? = null, deniedListener: (() -> Unit)? = null) {
        // Four groups go into one request, so the user is prompted for all of them together; both
        // callbacks are optional here, so a call with no arguments only prompts.
        request(
            listener,
            deniedListener,
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.MICROPHONE,
            Manifest.permission_group.LOCATION,
            Manifest.permission_group.STORAGE
        )
    }

    //请求Camera和Storage
    @JvmStatic
    fun requestCameraAndStorage(listener: (() -> Unit)? = null, deniedListener: (() -> Unit)? = null) {
        request(
            listener,
            deniedListener,
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.STORAGE
        )
    }

    @JvmStatic
    fun requestMic(listener: () -> Unit, deniedListener: (() -> Unit)? = null) {
        request(listener, deniedListener, Manifest.permission_group.MICROPHONE)
    }

    //请求Camera和Mic
    @JvmStatic
    fun requestCameraAndMic(listener: (() -> Unit)? = null, deniedListener: (() -> Unit)? = null) {
        request(
            listener,
            deniedListener,
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.MICROPHONE
        )
    }

    @JvmStatic
    fun requestLocation(listener: (() -> Unit)? = null, deniedListener: (() -> Unit)? = null) {
        request(
            listener,
            deniedListener,
            Manifest.permission_group.LOCATION
        )
    }

    /**
     * Both listeners default to null and are invoked with safe calls, so either can be omitted by
     * any caller.
     */
    private fun request(
        grantedListener: (() -> Unit)? = null,
        deniedListener: (() -> Unit)? = null,
        vararg permissions: String
    ) {
        // The callers pass Android's group names (android.permission-group.CAMERA); utilcode's own
        // group constants (PermissionConstants.CAMERA) are the last part of those names.
        PermissionUtils.permission(*permissions.map { it.substringAfterLast('.') }.toTypedArray())
            .rationale { _, shouldRequest ->
                DialogHelper.showRationaleDialog(shouldRequest)
            }
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    LogUtils.d(permissionsGranted)
                    grantedListener?.invoke()
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    LogUtils.d(permissionsDeniedForever, permissionsDenied)
                    // Only the first permanently denied entry picks the message: [CAMERA,
                    // ACCESS_FINE_LOCATION] gets the custom media message, while
                    // [ACCESS_FINE_LOCATION, CAMERA] gets the default one.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        if (permissionsDeniedForever[0] == Manifest.permission.CAMERA || permissionsDeniedForever[0] == Manifest.permission.RECORD_AUDIO || permissionsDeniedForever[0] == Manifest.permission.READ_EXTERNAL_STORAGE || permissionsDeniedForever[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            DialogHelper.showOpenAppSettingDialog("“天使的面具”需要访问您的多媒体，请前往开启相关权限。")
                        } else {
                            DialogHelper.showOpenAppSettingDialog()
                        }
                        // Returning here means deniedListener is skipped whenever anything is
                        // denied forever, even if other permissions were only denied this time.
                        return
                    }
                    deniedListener?.invoke()
                }
            })
            .request()
    }
}
