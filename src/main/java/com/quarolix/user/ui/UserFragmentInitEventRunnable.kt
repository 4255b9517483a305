/*
 * Finishes profile setup once the fragment has an activity: it passes the screen's clickable views
 * and the photo adapter to HookViewClickUtil, then sometimes offers to open the system
 * notification settings. The offer needs a random draw of 0 and notifications turned off for the
 * app. Confirming it builds a settings intent that depends on API level and device model, with a
 * fallback to the app details screen if launching fails. A null mActivity skips everything,
 * including the hooks.
 */
package com.quarolix.user.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.user.R

class UserFragmentInitEventRunnable : Runnable {
    private val fragment: UserFragment
    constructor(fragment: UserFragment){
        this.fragment = fragment
    }

    override fun run() {
        val activity = this.fragment.mActivity
        if (activity != null) {
            HookViewClickUtil.hookView(
                this.fragment.requireView().findViewById<TextView>(R.id.myAccount),
                this.fragment.requireView().findViewById<TextView>(R.id.myAttention),
                this.fragment.requireView().findViewById<TextView>(R.id.myOrder),
                this.fragment.requireView().findViewById<Button>(R.id.btn1),
                this.fragment.requireView().findViewById<TextView>(R.id.btn2),
                this.fragment.requireView().findViewById<TextView>(R.id.btn3_re),
                this.fragment.requireView().findViewById<Button>(R.id.btn4),
                this.fragment.requireView().findViewById<ImageView>(R.id.btn7),
                this.fragment.requireView().findViewById<Button>(R.id.btn8),
                this.fragment.requireView().findViewById<ImageView>(R.id.btn9),
                this.fragment.requireView().findViewById<ImageView>(R.id.invBanner),
                this.fragment.requireView().findViewById<TextView>(R.id.redBag)
            )
            HookViewClickUtil.hookAdapter(this.fragment.photoAdapter)
            // Ask for notification permission on roughly one in four runs
            val random = (0..3).random()
            // The draw is tested first, so areNotificationsEnabled is queried only when it comes
            // up 0, which happens for one of the four equally likely values 0 to 3.
            if(random == 0 && !NotificationManagerCompat.from(activity).areNotificationsEnabled()){
                ComToastDialog.newInstance("开启推送通知", "打开通知再也不会错过Ta的消息了")
                    .setOnCallbackListener { dialog, button ->
                        if(button == "btn_sure"){
                            // Declared nullable outside the lambda; because the lambda reassigns
                            // it, Kotlin cannot smart-cast it, hence the !! on each use.
                            var intent: Intent? = null
                            try {
                                // With no context nothing opens and no error is raised.
                                fragment.context?.let {
                                    // API 26 and later target the per-app notification screen,
                                    // passing the package under both the platform extra and the
                                    // app_package/app_uid keys.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent = Intent()
                                        intent!!.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                        intent!!.putExtra("android.provider.extra.APP_PACKAGE", fragment.context?.packageName)
                                        intent!!.putExtra("android.provider.extra.CHANNEL_ID", fragment.context?.applicationInfo?.uid)
                                        intent!!.putExtra("app_package", fragment.context?.packageName)
                                        intent!!.putExtra("app_uid", fragment.context?.applicationInfo?.uid)
                                        // On the MI 6 model the action is switched to the app
                                        // details screen with a package: URI, while the extras
                                        // stay attached.
                                        if ("MI 6" == Build.MODEL) {
                                            intent!!.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            val uri: Uri = Uri.fromParts("package", fragment.context?.packageName, null)
                                            intent!!.data = uri
                                        }
                                    } else {
                                        // Older releases open the app details screen for this
                                        // package.
                                        intent = Intent()
                                        intent!!.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                        intent!!.putExtra("package", fragment.context?.packageName)
                                        intent!!.data = Uri.fromParts("package", fragment.context?.packageName, null)
                                    }
                                    // startActivity throws ActivityNotFoundException when no
                                    // activity handles the intent, which lands in the catch below.
                                    it.startActivity(intent)
                                }

                            } catch (e: Exception) {
                                // The fallback always uses the app details screen; if that also
                                // throws, the error is dropped and the dialog callback simply
                                // returns.
                                try {
                                    fragment.context?.let {
                                        val intent = Intent()
                                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                        intent.putExtra("package", fragment.context?.packageName)
                                        intent.data = Uri.fromParts("package", fragment.context?.packageName, null)
                                        it.startActivity(intent)
                                    }
                                } catch (e1: Exception) {
                                }
                            }
                        }
                    }.show(activity.supportFragmentManager)
            }
        }
    }
}
