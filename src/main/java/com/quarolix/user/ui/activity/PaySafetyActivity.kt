/*
 * Hosts a payment-security screen whose navigation host switches between a preference list, a
 * payment-password page and real-name verification pages. The activity picks where to start from
 * the "faceSign" and "toPage" intent extras. The nested preference fragment uses a
 * PaySafetyViewModel tied to the activity: onResume asks it to load the safety status, and an
 * observer registered in onCreatePreferences writes that status into preference summaries. Clicks
 * go through onPreferenceTreeClick. The real-name entry may start ID-card OCR through startIdOCR.
 * The fingerprint switch runs a biometric prompt and stores the flag in the local user row. The
 * change-password entry chains verifyPwdAsync and setNewPwd on one reused PayPwdDialog.
 */
package com.quarolix.user.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.DividerItemDecoration

import com.blankj.utilcode.util.ToastUtils
import com.megvii.faceidiol.sdk.manager.IDCardDetectListener
import com.megvii.faceidiol.sdk.manager.IDCardManager
import com.megvii.faceidiol.sdk.manager.IDCardResult
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.PayPwdDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.PaySafetyViewModel

import moe.feng.support.biometricprompt.BiometricPromptCompat

/**
 * Activity shell around the navigation host; it keeps no state of its own, and every routing
 * decision is read from the launching intent.
 */
class PaySafetyActivity : BaseActivity() {

    override fun getLayout(): Int {
        // The layout must contain the toolbar and the nav_host_fragment container that every
        // navigation call in this file looks up.
        return R.layout.user_activity_pay_safety
    }

    override fun initEventAndData() {

        // With a faceSign or any explicit toPage the activity finishes outright; only when both
        // are absent does it go through onBackPressed, the normal back handling.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            val sign = intent.getStringExtra("faceSign")
            if (sign.isNullOrEmpty()) {
                if (intent.getIntExtra("toPage", -1) == -1) {
                    onBackPressed()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }

        // The faceSign and toPage checks are independent, so with a faceSign and toPage 1 both
        // navigations run and setPayPwdFragment ends up on top of nameProveFragment.
        val sign = intent.getStringExtra("faceSign")
        if (!sign.isNullOrEmpty()) {
            Navigation.findNavController(this, R.id.nav_host_fragment)
                .navigate(R.id.nameProveFragment)
        }
        // toPage defaults to -1, so any value other than 1 or 2 leaves the graph's start
        // destination showing.
        val toPage = intent.getIntExtra("toPage", -1)
        when (toPage) {
            1 -> {
                Navigation.findNavController(this, R.id.nav_host_fragment)
                    .navigate(R.id.setPayPwdFragment)
            }
            2 -> {
                Navigation.findNavController(this, R.id.nav_host_fragment)
                    .navigate(R.id.nameProveFragment)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up presses are handed to the nav controller, so they pop fragments inside the graph
        // rather than closing the activity directly.
        return Navigation.findNavController(this, R.id.nav_host_fragment)
            .navigateUp()
    }

    /**
     * Preference list of the screen; it also registers itself as the ID-card detect listener once
     * OCR initialization succeeds.
     */
    class PaySafetyFragment : PreferenceFragmentCompat(), IDCardDetectListener {

        /**
         * Set in onAttach and cleared in onDetach, so callbacks that arrive after detach find null
         * and skip their navigation through ?.run.
         */
        var mActivity: Activity? = null
        /**
         * Obtained from the host activity's provider, so it outlives this fragment's view and is
         * the same instance anything else requesting it from that activity gets.
         */
        var mViewModel: PaySafetyViewModel? = null
        /**
         * Holds the decoration added by the last onResume so the next onResume can remove it
         * first; without it each resume would stack one more divider.
         */
        private var mDivider: DividerItemDecoration? = null
        override fun onAttach(context: Context) {
            super.onAttach(context)
            // Both this cast and the FragmentActivity cast below throw if the fragment is attached
            // to a context that is not a FragmentActivity.
            mActivity = context as Activity
            mViewModel = ViewModelProviders.of((mActivity as FragmentActivity))
                .get(PaySafetyViewModel::class.java)
        }

        override fun onDetach() {
            super.onDetach()
            mActivity = null
        }

        fun showLoading(autoHide: Boolean = true) {
            // The loading dialog is attached to childFragmentManager; autoHide is passed through
            // unchanged.
            DialogUtil.showLoading(childFragmentManager, autoHide)
        }

        fun hideLoading() {
            DialogUtil.hideLoading()
        }

        override fun onResume() {
            super.onResume()
            val sign = mActivity?.intent?.getStringExtra("faceSign")
            // While a faceSign is being handled the status refresh is skipped, so the summaries
            // keep whatever value the ViewModel already holds.
            if (sign.isNullOrEmpty()) {
                mViewModel?.getPaySafetyAsync()
            }

            val listView = listView
            mDivider?.let { listView.removeItemDecoration(it) }
            // The drawable is fetched from SkinManager on every resume, so a skin change takes
            // effect the next time the screen comes back.
            val decoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            decoration.setDrawable(
                SkinManager.getInstance()
                    .getDrawableOrMipMap(R.drawable.base_divider_line)
            )
            listView.addItemDecoration(decoration)
            mDivider = decoration
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Setting the name before inflating makes preference values persist to a separate
            // "PaySafety" shared preferences file instead of the default one.
            preferenceManager.sharedPreferencesName = "PaySafety"
            setPreferencesFromResource(R.xml.pay_safe_preferences, rootKey)

            // The biometric category shows only when a sensor is present and at least one
            // fingerprint is enrolled; at or below M, or when the service is not a
            // FingerprintManager, it keeps its XML visibility.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                val manager = context?.getSystemService(Context.FINGERPRINT_SERVICE)
                if (manager is FingerprintManager) {
                    val category = findPreference<PreferenceCategory>("biometric")
                    category?.isVisible =
                        (manager.isHardwareDetected && manager.hasEnrolledFingerprints())
                }
            }

            // The switch state comes from the first user row in the local database, not from
            // shared preferences; the == true check turns a missing database, dao or row into
            // unchecked.
            mActivity?.let {
                val preference = findPreference<SwitchPreferenceCompat>("payFinger")
                preference?.isChecked =
                    XDatabase.getAppDataBase(it)?.run {
                        userDao()?.one()?.fingerprint
                    } == true
            }

            // Only a value of exactly 1 selects the first summary text; 0 or any other value
            // selects the second. The observer is tied to the fragment's lifecycle.
            mViewModel?.run {
                this.paySafety
                    ?.observe(this@PaySafetyFragment, Observer { it ->
                        val payRealName = findPreference<Preference>("payRealName")
                        payRealName?.summary = if (it.is_real_auth == 1) {
                            "已认证"
                        } else {
                            "未认证"
                        }

                        val payAccount = findPreference<Preference>("payAccount")
                        payAccount?.summary = if (it.is_bank == 1) {
                            "已填写"
                        } else {
                            "未填写"
                        }
                    })
            }
        }

        /**
         * Dispatches on the preference key; unknown keys do nothing here, and every branch falls
         * through to the super call at the end.
         */
        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            when (preference?.key) {
                "payRealName" -> {
                    // Types 1 and 3 hide this loading dialog themselves; type 2 leaves that to the
                    // init callbacks inside startIdOCR.
                    showLoading()
                    mViewModel?.getIsRealNameAsync(object : CallBack<RealName>() {
                        override fun onSuccess(data: RealName) {
                            // Type 1 opens the empty verification form, 2 asks for camera and
                            // storage permission and then starts OCR with the returned faceSign, 3
                            // opens nameProveFragment2 with the returned result; other types do
                            // nothing.
                            when (data.type) {
                                1 -> {//进入实名认证页面填写
                                    this@PaySafetyFragment.hideLoading()
                                    mActivity?.run {
                                        Navigation.findNavController(
                                            this,
                                            R.id.nav_host_fragment
                                        ).navigate(R.id.nameProveFragment)
                                    }
                                }
                                2 -> {
                                    PermissionHelper.requestCameraAndStorage({
                                        startIdOCR(data.faceSign)
                                    })
                                }
                                3 -> {
                                    this@PaySafetyFragment.hideLoading()
                                    mActivity?.run {
                                        val bundle = Bundle()
                                        bundle.putParcelable("result", data.result)
                                        Navigation.findNavController(
                                            this,
                                            R.id.nav_host_fragment
                                        ).navigate(R.id.nameProveFragment2, bundle)
                                    }
                                }
                            }
                        }
                    })
                }
                "payFinger" -> {
                    mActivity?.run {
                        val activity = this
                        // The switch has already toggled when this runs, so checked here means the
                        // user just turned it on and the prompt must confirm it.
                        if (preference is SwitchPreferenceCompat && preference.isChecked) {
                            // The negative button turns the switch back off, because the click
                            // already turned it on.
                            val mBiometricPrompt = BiometricPromptCompat.Builder(this)
                                .setTitle("请刷指纹")
                                .setDescription("只支持手机系统中已录入的指纹！")
                                .setNegativeButton(
                                    "取消"
                                ) { _, _ ->
                                    preference.isChecked = false
                                }
                                .build()
                            // The CancellationSignal is created inline and not stored, so nothing
                            // in this class can cancel the prompt.
                            mBiometricPrompt.authenticate(
                                CancellationSignal(),
                                object : BiometricPromptCompat.IAuthenticationCallback {
                                    override fun onAuthenticationError(
                                        errorCode: Int,
                                        errString: CharSequence?
                                    ) {
                                        // 10: the user cancelled the prompt
                                        if (errorCode != 10) {
                                            DialogUtil.showErrorDialog(
                                                this@PaySafetyFragment.context,
                                                "生物识别失败",
                                                errorCode,
                                                errString.toString()
                                            )
                                        }
                                        // Every error path, cancellation included, turns the
                                        // switch back off, so the switch only stays on after a
                                        // successful scan.
                                        preference.isChecked = false
                                    }

                                    override fun onAuthenticationHelp(
                                        helpCode: Int,
                                        helpString: CharSequence?
                                    ) {

                                    }

                                    override fun onAuthenticationSucceeded(result: BiometricPromptCompat.IAuthenticationResult) {
                                        // Persists the flag on the first user row via
                                        // save(activity), the same row onCreatePreferences reads
                                        // to restore the switch.
                                        XDatabase.getAppDataBase(activity)?.run {
                                            userDao()?.one()?.run {
                                                fingerprint = true
                                                save(activity)
                                            }
                                        }
                                        preference.isChecked = true
                                    }

                                    override fun onAuthenticationFailed() {

                                    }
                                }
                            )
                            // Leaves only the mActivity run block, so the flag-clearing code below
                            // is skipped; the super call after the when still runs.
                            return@run
                        }

                        // Reached when the click turned the switch off: clears the stored flag on
                        // the user row.
                        XDatabase.getAppDataBase(activity)?.run {
                            userDao()?.one()?.run {
                                fingerprint = false
                                save(activity)
                            }
                        }
                    }
                }
                "payForChangePwd" -> {
                    mActivity?.run {
                        Navigation.findNavController(this, R.id.nav_host_fragment)
                            .navigate(R.id.setPayPwdFragment)
                    }
                }
                "payChangePwd" -> {
                    // One dialog goes through three stages by swapping its listener: old password,
                    // new password, then the repeated new password.
                    val dialog = PayPwdDialog.newInstance(
                        "修改密码"
                        , description = "请输入密码，以验证身份"
                    )
                    dialog.setListener { pwdDialog, pwd ->
                        dialog.showLoading()
                        // On success the returned string is the sign that setNewPwd later passes
                        // to setPwd. Both error overloads clear the typed digits so the user can
                        // retry in the same dialog.
                        mViewModel?.verifyPwdAsync(pwd, object : CallBack<String>() {
                            override fun onSuccess(data: String) {
                                dialog.hideLoading()
                                pwdDialog.setDescription("请输入新密码")
                                pwdDialog.setSubTitle("请在2分钟内完成操作")
                                setNewPwd(pwdDialog, data)
                            }

                            override fun onErr(errCode: Int, errorDesc: String) {
                                dialog.hideLoading()
                                super.onErr(errCode, errorDesc)
                                pwdDialog.pwdClear()
                            }

                            override fun onErr(errData: BaseBean<String>) {
                                dialog.hideLoading()
                                super.onErr(errData)
                                pwdDialog.pwdClear()
                            }
                        })
                    }
                    // The forget link closes the dialog and opens the same set-password page that
                    // payForChangePwd opens.
                    dialog.setForgetListener(View.OnClickListener {
                        dialog.dismiss()
                        mActivity?.run {
                            Navigation.findNavController(
                                this,
                                R.id.nav_host_fragment
                            ).navigate(R.id.setPayPwdFragment)
                        }
                    })
                    dialog.show(childFragmentManager)
                }
                "payAccount" -> {
                    // Reads the last cached status; before the first load finishes the value is
                    // null, so the toast branch runs.
                    val value = mViewModel?.paySafety?.value
                    if (value?.is_real_auth == 1) {
                        WithdrawalActivity.start(mActivity, "0")
                    } else {
                        ToastUtils.showShort("请先完成实名认证！")
                    }
                }
            }

            return super.onPreferenceTreeClick(preference)
        }

        /**
         * The first entry is captured in the closure of the second listener; entering 123456 then
         * 123456 calls setPwd, while 123456 then 654321 shows the mismatch toast and restarts this
         * stage with the same sign.
         */
        fun setNewPwd(dialog: PayPwdDialog, sign: String) {
            dialog.pwdClear()
            // The forget link is hidden here because the old password has already been verified at
            // this stage.
            dialog.isShowForget(false)
            dialog.setListener { dialog1, pwd ->
                dialog1.setDescription("请再次输入新密码")
                dialog1.pwdClear()
                dialog1.setListener { dialog2, pwd2 ->
                    if (pwd == pwd2) {
                        showLoading()
                        mViewModel?.setPwd(
                            sign = sign,
                            pwd = pwd,
                            callBack = object : CallBack<Any>() {
                                override fun onSuccess(data: Any) {
                                    hideLoading()

                                    DialogUtil.showAlertDialog(
                                        mActivity, "提示", "支付密码设置成功！", dismissListener = DialogInterface.OnDismissListener {
                                            dialog2.dismiss()
                                        }
                                    )
                                }

                                override fun onErr(errCode: Int, errorDesc: String) {
                                    super.onErr(errCode, errorDesc)
                                    hideLoading()
                                    dialog2.dismiss()
                                }

                                override fun onErr(errData: BaseBean<Any>) {
                                    super.onErr(errData)
                                    hideLoading()
                                    dialog2.dismiss()
                                }
                            }
                        )
                        dialog2.dismiss()
                    } else {
                        dialog2.setDescription("请重新输入新密码")
                        ToastUtils.showShort("两次输入密码不一致！")
                        // The recursive call clears the input and reinstalls the first-entry
                        // listener on the same dialog, keeping the sign.
                        setNewPwd(dialog2, sign)
                    }
                }
            }
        }

        /**
         * The ViewModel initializes OCR with the sign; on success this fragment becomes the detect
         * listener and detection starts with the returned biz token.
         */
        fun startIdOCR(sign: String) {
            context?.let {
                mViewModel?.startIdOCR(it,sign, object : IDCardManager.InitCallBack {
                    override fun initSuccess(bizToken: String) {
                        IDCardManager.getInstance()
                            .setIdCardDetectListener(this@PaySafetyFragment)
                        IDCardManager.getInstance()
                            .startDetect(it, bizToken, "")
                        this@PaySafetyFragment.hideLoading()
                    }

                    override fun initFailed(resultCode: Int, resultMessage: String) {
                        // Result 5000 with an expired or invalid sign fetches a fresh real-name
                        // state and retries with its faceSign only when the type is 2; other types
                        // end without feedback.
                        if (resultCode == 5000
                            && ("EXPIRED_SIGN" == resultMessage || "INVALID_SIGN" == resultMessage)
                        ) {
                            mViewModel?.run {
                                getIsRealNameAsync(object : CallBack<RealName>() {
                                    override fun onSuccess(data: RealName) {
                                        when (data.type) {
                                            2 -> {
                                                startIdOCR(data.faceSign)
                                            }
                                        }
                                    }
                                })
                            }

                        } else {
                            // Any other failure shows an error dialog with the code and message.
                            DialogUtil.showErrorDialog(
                                it,
                                "认证失败",
                                resultCode,
                                resultMessage,
                                "errors_face"
                            )
                        }
                        // Runs on both failure paths, so the refreshed real-name request above
                        // proceeds without a loading dialog.
                        this@PaySafetyFragment.hideLoading()
                    }
                })
            }
        }

        override fun onIdCardDetectFinish(p0: IDCardResult?) {

        }

    }

    companion object {
        /**
         * A null context starts nothing. A null faceSign reads back as absent, while a non-empty
         * one opens nameProveFragment directly and suppresses the fragment's status refresh in
         * onResume.
         */
        fun start(context: Context?, faceSign: String? = null) {
            context?.run {
                val intent = Intent(this, PaySafetyActivity::class.java)
                intent.putExtra("faceSign", faceSign)
                startActivity(intent)
            }
        }
    }
}
