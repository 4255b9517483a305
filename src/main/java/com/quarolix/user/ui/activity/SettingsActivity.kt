/*
 * Hosts two preference screens that keep user privacy and push settings in step with a server.
 * Each fragment stores its controls in the "UserSet" SharedPreferences file and registers a
 * SetListener on it. The listener turns each stored change into either a local PreferInfo field or
 * a setPrivacy request. On creation, each screen fetches the server's values with getPrivacy and
 * copies them into its controls. The listener is registered at the end of onCreatePreferences and
 * removed in onDestroy. The activity only provides the toolbar and the navigation host the
 * fragments run in.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.Navigation.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.DividerItemDecoration

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.PreferInfo
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.PrivacySet
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.oss.Config
import com.quarolix.base.oss.OssManager
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R
import com.quarolix.user.ui.dialog.BotherTimeDialog
import com.quarolix.user.ui.widget.PreferenceWithTip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : BaseActivity() {
    companion object {
        /**
         * Opens this activity and passes the nullable invCode as the "invCode" extra.
         */
        fun start(context: Context, invCode: String?) {
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra("invCode", invCode)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.user_activity_settings
    }

    override fun initEventAndData() {
        // Pan mode shifts the window instead of resizing it when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes back through the graph in nav_host_fragment, which holds the
        // fragments below.
        return findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    /**
     * Routes SharedPreferences changes to local fields or server calls. It also runs the network
     * and storage checks used by both fragments. The unqualified launch calls need BaseViewModel
     * to be a CoroutineScope, so every request runs in that scope.
     */
    class SetListener() : BaseViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Receives the sys* and win* flags, which stay local until PushSettingsFragment.onDestroy
         * calls savePreferInfo.
         */
        var prefer: PreferInfo = PreferInfo.getInstance(null)
        /**
         * Set only by PushSettingsFragment; nothing in this class reads it.
         */
        var context: Context? = null

        /**
         * Each key is handled in one of four ways: notification flags are copied into PreferInfo,
         * prefer1 and prefer4 are ignored, personal_details is sent as a string, and all other
         * keys are sent as booleans.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            when (key) {
                "sysOther" -> {
                    // Flags read here default to true when the key is missing. The server-bound
                    // switches in the else branch default to false.
                    prefer.sysOther = sharedPreferences.getBoolean(key, true)
                }
                "sysRedBag" -> {
                    prefer.sysRedBag = sharedPreferences.getBoolean(key, true)
                }
                "sysOffice" -> {
                    prefer.sysOffice = sharedPreferences.getBoolean(key, true)
                }
                "sysRequest" -> {
                    prefer.sysRequest = sharedPreferences.getBoolean(key, true)
                }
                "sysChat" -> {
                    prefer.sysChat = sharedPreferences.getBoolean(key, true)
                }
                "sysNotice" -> {
                    // sysNotice and winNotice also show a toast stating the new state. The other
                    // flags change silently.
                    prefer.sysNotice = sharedPreferences.getBoolean(key, true)
                    if (prefer.sysNotice) {
                        ToastUtils.showShort("已开启信息提醒")
                    } else {
                        ToastUtils.showShort("已关闭信息提醒")
                    }
                }
                "winNotice" -> {
                    prefer.winNotice = sharedPreferences.getBoolean(key, true)
                    if (prefer.winNotice) {
                        ToastUtils.showShort("已开启弹窗通知")
                    } else {
                        ToastUtils.showShort("已关闭弹窗通知")
                    }
                }
                "winOther" -> {
                    prefer.winOther = sharedPreferences.getBoolean(key, true)
                }
                "prefer1" -> {
                }
                "prefer4" -> {
                }
                "personal_details" -> {
                    // Sends the stored list value as it is, with a callback built from a lambda
                    // that writes "0" back under this key.
                    setPrivacy(key, sharedPreferences.getString(key, ""), CallBack.Builder<Any> {
                        sharedPreferences.edit().putString(key, "0").apply()
                    })
                }
                else -> {
                    // Any other key is read as a boolean and sent as "1" for true or "0" for
                    // false. For example, turning hidden_distance on sends ("hidden_distance",
                    // "1").
                    setPrivacy(key, if (sharedPreferences.getBoolean(key, false)) "1" else "0")
                }
            }
        }

        /**
         * Does not wait for the result. The request is awaited inside a new coroutine, and
         * HttpUtil.handleResult passes the response to callBack, which may be null.
         */
        fun setPrivacy(key: String, value: String?, callBack: CallBack<Any>? = null) {
            launch {
                val deferred = HttpManager.getInstance().getService(UserService::class.java).setPrivacyAsync(key, value)
                val response = deferred.await()
                HttpUtil.handleResult(response, callBack)
            }
        }

        /**
         * Same flow as setPrivacy; the PrivacySet result is passed to callBack through
         * HttpUtil.handleResult.
         */
        fun getPrivacy(callBack: CallBack<PrivacySet>) {
            launch {
                val deferred = HttpManager.getInstance().getService(UserService::class.java).getPrivacyAsync()
                val response = deferred.await()
                HttpUtil.handleResult(response, callBack)
            }
        }

        /**
         * Checks whether the current user's "<uid>/beforeVideo" object exists in storage. The
         * lookup runs on the IO dispatcher, and lis is called back on the scope's own dispatcher.
         */
        fun hasBeforeVideo(lis: (flag: Boolean) -> Unit) {
            launch {
                var boo = withContext(Dispatchers.IO) {
                    var boo = false
                    try {
                        // Debug builds check bucket index 1 and release builds check index 0.
                        boo = OssManager.getOssClient().doesObjectExist(
                                Config.BUCKET_NAME[(
                                        if (XUtils.isAppDebug()) {
                                            1
                                        } else {
                                            0
                                        }
                                        )],
                                UserUtil.getUid() + "/beforeVideo"
                        )
                    } catch (e: Exception) {
                        // On any exception boo stays false, so a failed lookup looks the same as
                        // "not recorded".
                        LogUtils.eTag("TransferHeaderBehavior", e, e.message)
                    }
                    boo
                }
                lis(boo)
            }
        }


    }

    /**
     * 隐私设置界面
     */
    class PrivacySettingsFragment : PreferenceFragmentCompat() {

        /**
         * Each fragment has its own listener. A SharedPreferences object holds its listeners only
         * weakly, so this field keeps the listener alive while it is registered.
         */
        private val listener = SetListener()
        /**
         * Null until the first storage check returns. Until then, clicks on before_video are
         * ignored.
         */
        private var hasBeforeVideo: Boolean? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Must be set before the preferences are inflated, so that they read and write the
            // "UserSet" file the listener watches.
            preferenceManager.sharedPreferencesName = "UserSet"
            setPreferencesFromResource(R.xml.privacy_set_preferences, rootKey)
            val infoSet = findPreference<PreferenceCategory>("infoSet")
            infoSet?.isVisible = false
            // A sex other than 1, including no stored user, shows the video section and checks its
            // recording status. Sex 1 hides that section.
            if (XDatabase.getAppDataBase(activity)?.userDao()?.one()?.sex != 1) {
                listener.hasBeforeVideo {
                    hasBeforeVideo = it
                    findPreference<Preference>("before_video")?.let { pref ->
                        pref.summary = if (it) "已录制" else "录制后会提高订单成功率"
                    }
                }
            } else {
                val videoSet = findPreference<PreferenceCategory>("videoSet")
                videoSet?.isVisible = false
            }
            // Setting these controls persists any changed value. If the response arrives after
            // registerOnSharedPreferenceChangeListener, those writes reach the listener, and the
            // else branch sends them to the server again.
            listener.getPrivacy(object : CallBack<PrivacySet>() {
                override fun onSuccess(data: PrivacySet) {
                    // personal_details is used as a position in the ListPreference's entries, not
                    // as a stored value.
                    findPreference<ListPreference>("personal_details")?.setValueIndex(data.personal_details)
                    findPreference<SwitchPreferenceCompat>("home_hidden")?.isChecked = data.home_hidden == 1
                    findPreference<SwitchPreferenceCompat>("hidden_distance")?.isChecked = data.hidden_distance == 1
                    findPreference<SwitchPreferenceCompat>("hidden_online_date")?.isChecked = data.hidden_online_date == 1
                    findPreference<SwitchPreferenceCompat>("hidden_social")?.isChecked = data.hidden_social == 1
                    findPreference<SwitchPreferenceCompat>("video_allow")?.isChecked = data.video_allow == 1
                }
            })
            preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        }

        override fun onResume() {
            super.onResume()
            // Checking again on each resume refreshes the summary after returning from the
            // recording screens.
            listener.hasBeforeVideo {
                hasBeforeVideo = it
                findPreference<Preference>("before_video")?.let { pref ->
                    pref.summary = if (it) "已录制" else "录制后会提高订单成功率"
                }
            }
            // Walks from the last index down so that each removal leaves the indices still to be
            // visited unchanged. Without this, every resume would add one more divider.
            for (i in listView.itemDecorationCount - 1 downTo 0) {
                if (listView.getItemDecorationAt(i) is DividerItemDecoration) listView.removeItemDecorationAt(i)
            }
            listView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                // The divider drawable is fetched from SkinManager on each resume, so it uses the
                // skin that is active at that moment.
                setDrawable(SkinManager.getInstance().getDrawableOrMipMap(R.drawable.base_divider_line))
            })
        }

        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            when (preference?.key) {
                "before_video" -> if (hasBeforeVideo != null) activity?.let {
                    findNavController(it, R.id.nav_host_fragment)
                            .navigate(if (hasBeforeVideo == true) R.id.setBeforeVideo2Fragment else R.id.setBeforeVideo1Fragment)
                }
            }
            return super.onPreferenceTreeClick(preference)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Safe-call chain because preferenceScreen may be null at this point.
            preferenceScreen?.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(listener)
        }

    }

    /**
     * 推送设置界面
     */
    class PushSettingsFragment : PreferenceFragmentCompat() {

        private val listener = SetListener()

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            preferenceManager.sharedPreferencesName = "UserSet"
            setPreferencesFromResource(R.xml.push_set_preferences, rootKey)
            // Sex 1 shows remind_sign; any other value shows remind_order. remind_attention is
            // hidden in both cases.
            if (XDatabase.getAppDataBase(context)?.userDao()?.one()?.sex != 1) {
                findPreference<SwitchPreferenceCompat>("remind_order")?.isVisible = true
                findPreference<SwitchPreferenceCompat>("remind_sign")?.isVisible = false
                findPreference<SwitchPreferenceCompat>("remind_attention")?.isVisible = false
            } else {
                findPreference<SwitchPreferenceCompat>("remind_order")?.isVisible = false
                findPreference<SwitchPreferenceCompat>("remind_sign")?.isVisible = true
                findPreference<SwitchPreferenceCompat>("remind_attention")?.isVisible = false
            }
            context?.let {
                listener.context = it
            }
            // Hidden until the server reports is_bother == 1.
            findPreference<PreferenceWithTip>("bother_time")?.isVisible = false
            listener.getPrivacy(object : CallBack<PrivacySet>() {
                override fun onSuccess(data: PrivacySet) {
                    findPreference<SwitchPreferenceCompat>("remind_order")?.isChecked = data.remind_order == 1
                    findPreference<SwitchPreferenceCompat>("remind_ear")?.isChecked = data.remind_ear == 1
                    findPreference<SwitchPreferenceCompat>("remind_sign")?.isChecked = data.remind_sign == 1
                    findPreference<SwitchPreferenceCompat>("remind_like")?.isChecked = data.remind_like == 1
                    findPreference<SwitchPreferenceCompat>("remind_attention")?.isChecked = data.remind_attention == 1
                    findPreference<SwitchPreferenceCompat>("is_bother")?.isChecked = data.is_bother == 1
                    findPreference<PreferenceWithTip>("bother_time")?.isVisible = data.is_bother == 1
                    // Stored as "start~end". The bother_time click handler splits on "~" to
                    // recover the two parts.
                    findPreference<PreferenceWithTip>("bother_time")?.summary = data.bother_start + "~" + data.bother_end
                }
            })
			preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        }

        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            try {
                when (preference?.key) {
                    "is_bother" -> {
                        // The switch's own persisted change reaches the listener as a boolean key.
                        // This branch only updates the time row and shows a toast.
                        val checked = findPreference<SwitchPreferenceCompat>("is_bother")?.isChecked
                        findPreference<PreferenceWithTip>("bother_time")?.isVisible = checked ?: false
                        ToastUtils.showShort(if (checked == true) "已开启免打扰" else "已关闭免打扰")
                    }
                    "bother_time" -> {
                        val timeTip = findPreference<PreferenceWithTip>("bother_time")
                        // If the summary has no "~", get(1) throws, the outer catch swallows it,
                        // and no dialog opens.
                        val time = timeTip?.summary?.split("~")
                        BotherTimeDialog.newInstance(time?.get(0), time?.get(1))
                                .setOnCallbackListener {
                                    findPreference<PreferenceWithTip>("bother_time")?.summary = it.bother_start + "~" + it.bother_end
                                    // Start and end are sent as two separate requests, and nothing
                                    // orders their completion.
                                    listener.setPrivacy("bother_start", it.bother_start)
                                    listener.setPrivacy("bother_end", it.bother_end)
                                }.show(childFragmentManager)
                    }
					"prefer1" -> {
						try {
							context?.let {
								val intent = Intent()
								// 根据SDK版本跳转到指定页面
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									// 这种方案适用于 API 26, 即8.0（含8.0）以上
									intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
									// On API 26 and above, both the platform extras and the
									// app_package/app_uid extras are added, so either key set can
									// be read by the receiving screen.
									intent.putExtra("android.provider.extra.APP_PACKAGE", context?.packageName)
									intent.putExtra("android.provider.extra.CHANNEL_ID", context?.getApplicationInfo()?.uid)
									intent.putExtra("app_package", context?.packageName)
									intent.putExtra("app_uid", context?.getApplicationInfo()?.uid)
									// For this one model string, the intent is redirected to the
									// app details page instead.
									if ("MI 6" == android.os.Build.MODEL) {
										intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
										intent.setData(Uri.fromParts("package", context?.packageName, null))
									}
								} else {
									intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
									intent.putExtra("package", context?.packageName)
									intent.setData(Uri.fromParts("package", context?.packageName, null))
								}
								it.startActivity(intent)
							}
						} catch (e: Exception) {
							// 跳转出错时改为打开应用详情页
							context?.let {
								// Fallback if building or starting the notification-settings
								// intent throws.
								val localIntent = Intent()
								localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
								localIntent.putExtra("package", context?.packageName)
								localIntent.setData(Uri.fromParts("package", context?.packageName, null))
								it.startActivity(localIntent)
							}
						}
						// Returning true marks the click as handled and skips the superclass
						// handling.
						return true
                    }
                    else -> {

                    }
                }
            } catch (e: Exception) {

            }
            return super.onPreferenceTreeClick(preference)
        }

        override fun onResume() {
            super.onResume()
            context?.let {
                // Syncs the switch with the system's real notification state, which may have
                // changed in system settings. The write this causes is ignored by the listener's
                // prefer1 branch.
                val state = NotificationManagerCompat.from(it).areNotificationsEnabled()
                findPreference<SwitchPreferenceCompat>("prefer1")?.isChecked = state
            }
            for (i in listView.itemDecorationCount - 1 downTo 0) {
                if (listView.getItemDecorationAt(i) is DividerItemDecoration) listView.removeItemDecorationAt(i)
            }
            listView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                setDrawable(SkinManager.getInstance().getDrawableOrMipMap(R.drawable.base_divider_line))
            })
        }

        override fun onDestroy() {
            super.onDestroy()
            // Writes out the PreferInfo fields changed by the listener before it is unregistered.
            PreferInfo.getInstance(context).savePreferInfo()
            preferenceScreen?.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(listener)
        }

    }


}
