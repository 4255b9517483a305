/*
 * Shows a notification settings screen. Each time it resumes, it copies whether the system allows
 * this app's notifications into the top switch and caches that value in privacy. The nested
 * SetListener view model runs the network calls that read and write privacy and reminder settings
 * through UserService, and handles each awaited response with HttpUtil.handleResult. It also
 * checks object storage for a per-user object. initSetChecked fills four reminder switches from a
 * fetched PrivacySet, and openSystemNotice opens the matching system settings page. Both onResume
 * and openSystemNotice need context to have been set by initEventAndData, and they do nothing
 * while it is null.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Switch

import androidx.core.app.NotificationManagerCompat

import com.blankj.utilcode.util.LogUtils
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.PrivacySet
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.oss.Config
import com.quarolix.base.oss.OssManager
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *通知设置
 * */
class SetNoticeActivity : BaseActivity() {
    companion object {
        /**
         * Inside run, this is the given context, so it both builds the intent and starts the
         * activity.
         */
        fun start(context: Context) {
            context.run {
                val intent = Intent(this, SetNoticeActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * Assigned in initEventAndData; every use in this class is null-guarded, so the work is
     * skipped until then.
     */
    var context: Context? = null

    override fun getLayout(): Int = R.layout.user_notice

    /**
     * Refreshed from the system-notification switch on every onResume; it becomes null if that
     * switch is not found.
     */
    var privacy: Boolean? = true

    override fun initEventAndData() {
        context = this


    }

    /**
     * All four rows are includes that reuse the id switchSilent, so each switch is looked up
     * inside its own container. A flag equal to 1 checks the switch, and any other value unchecks
     * it.
     */
    private fun initSetChecked() {
        listener.getPrivacy(object : CallBack<PrivacySet>() {
            override fun onSuccess(data: PrivacySet) {
                findViewById<View>(R.id.includeSilentMoney)?.findViewById<Switch>(R.id.switchSilent)?.isChecked =
                        data.remind_ear == 1

                findViewById<View>(R.id.includeSilentSign)?.findViewById<Switch>(R.id.switchSilent)?.isChecked =
                        data.remind_sign == 1

                findViewById<View>(R.id.includeSilentGood)?.findViewById<Switch>(R.id.switchSilent)?.isChecked =
                        data.remind_like == 1

                findViewById<View>(R.id.includeSilentSocre)?.findViewById<Switch>(R.id.switchSilent)?.isChecked =
                        data.remind_eva == 1

            }
        })
    }


    private fun openSystemNotice() {
        try {
            context?.let {
                val intent = Intent()
                // 这种方案适用于 API26, 即8.0（含8.0）以上可以用
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, context?.applicationInfo?.uid)
                    intent.putExtra("app_package", context?.packageName)
                    intent.putExtra("app_uid", context?.applicationInfo?.uid)
                    // For this device model the action becomes the app details screen with a
                    // package URI, and the extras set above stay on the intent.
                    if ("MI 6" == Build.MODEL) {
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", context?.packageName, null)
                        intent.data = uri
                    }
                } else {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.putExtra("package", context?.packageName)
                    intent.data = Uri.fromParts("package", context?.packageName, null)

                }
                it.startActivity(intent)
            }
        } catch (e: Exception) {
            // If the first start throws, the app details screen is tried instead; an exception
            // thrown here is not caught.
            context?.let {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.putExtra("package", context?.packageName)
                intent.data = Uri.fromParts("package", context?.packageName, null)
                it.startActivity(intent)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back from the system settings screen updates
        // the switch.
        context?.let {
            findViewById<View>(R.id.includSilentSet).findViewById<Switch>(R.id.switchSilent)?.isChecked =
                    NotificationManagerCompat.from(it).areNotificationsEnabled()
            privacy = findViewById<View>(R.id.includSilentSet).findViewById<Switch>(R.id.switchSilent)?.isChecked
        }

    }

    /**
     * Used by the activity as a helper for network and storage calls; its preference-change
     * callback does nothing.
     */
    class SetListener : BaseViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {
        var context: Context? = null
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        }


        //设置隐私
        fun setPrivacy(key: String, value: String?, callBack: CallBack<Any>? = null) {
            // Sends one key/value pair in a coroutine; handleResult hands the awaited response to
            // callBack, which may be null.
            launch {
                HttpManager.getInstance().getService(UserService::class.java)
                    .setPrivacyAsync(key, value)
                    .await().apply {
                        HttpUtil.handleResult(this, callBack)
                    }
            }
        }
        //获取隐私设置
        fun getPrivacy(callBack: CallBack<PrivacySet>) {
            launch {
                HttpManager.getInstance().getService(UserService::class.java).getPrivacyAsync()
                    .await().apply {
                        HttpUtil.handleResult(this, callBack)
                    }
            }
        }

        fun hasBeforeVideo(lis: (Boolean) -> Unit) {
            launch {
                // The existence check runs on the IO dispatcher, and lis is invoked afterwards
                // back in the launching context. The bucket index is 1 for a debug build and 0
                // otherwise. Any exception is logged and reported as false.
                withContext(Dispatchers.IO) {
                    var hasBefore = false
                    try {
                        hasBefore = OssManager.getOssClient().doesObjectExist(
                            Config.BUCKET_NAME[if (XUtils.isAppDebug()) 1 else 0],
                            "${UserUtil.getUid()}/beforeVideo")
                    } catch (e: Exception) {
                        LogUtils.eTag("TransferHeaderBehavior", e, e.message)
                    }
                    hasBefore

                }.let {
                    lis.invoke(it)
                }
            }
        }

    }

    /**
     * Created together with the activity and used by initSetChecked to fetch the settings.
     */
    private val listener= SetListener()
}
