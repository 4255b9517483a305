/*
 * Runs the second step of real-person verification with the MegLive SDK. On setup it registers the
 * app with the SDK, reads a FaceToken from the arguments and pre-detects with its biz_token, and
 * it reveals the Next button only when pre-detection reports success. Tapping Next requests camera
 * and storage permissions, then starts liveness detection and sends the result data with the
 * FaceToken to the view model for verification. On success it posts on the realProveSuccess bus
 * channel and moves to step three; on failure it shows a dialog that navigates back when
 * dismissed. handlerECode turns each SDK result code into that dialog and tells the callers
 * whether the flow may go on.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.view.View
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.megvii.meglive_sdk.listener.PreCallback
import com.megvii.meglive_sdk.manager.MegLiveManager
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.user.FaceToken
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel

class RealProveStep2Fragment : MvvmFragment<ProveViewModel>() {

    /**
     * Assigned from MegLiveManager.getInstance() in initEvent; being lateinit, any read before
     * initEvent runs throws.
     */
    lateinit var megLiveManager: MegLiveManager
    /**
     * Read from the "faceToken" argument. Its biz_token feeds preDetect, and the whole object goes
     * with the detection data to faceVerifyAsync. It stays null when the fragment has no
     * arguments.
     */
    var faceToken: FaceToken? = null
    override fun getViewModelClass(): Class<ProveViewModel> {
        return ProveViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_real_prove_step2
    }

    override fun initEvent() {
        megLiveManager = MegLiveManager.getInstance()

        // Done first in initEvent, before preDetect and startDetect use the same manager instance.
        megLiveManager.setManifestPack(
            BaseApplication.instance.getApplication(),
            mActivity?.application?.packageName
        )

        arguments?.let {
            faceToken = it.getParcelable<FaceToken?>("faceToken")
            megLiveManager.preDetect(
                mActivity, faceToken?.biz_token, "zh",
                "https://api.megvii.com", object : PreCallback {
                    override fun onPreStart() {
                        showLoading()
                    }

                    override fun onPreFinish(
                        token: String?,
                        errorCode: Int,
                        errorMessage: String?
                    ) {
                        // The SDK callback can arrive after the view is destroyed; returning here
                        // keeps the requireView call below from throwing.
                        if (view?.findViewById<MaterialButton>(R.id.btnNext) == null) return
                        hideLoading()
                        // Next becomes visible only for success code 1000; on any other code
                        // handlerECode has already hidden loading and shown a dialog.
                        if (handlerECode("初始化错误", errorCode, errorMessage)) {
                            requireView().findViewById<MaterialButton>(R.id.btnNext).visibility =
                                View.VISIBLE
                        }
                    }
                })
        }
        requireView().findViewById<MaterialButton>(R.id.btnNext).setOnClickListener { view ->

            PermissionHelper.requestCameraAndStorage({
                showLoading(false)
                // The data argument is what faceVerifyAsync sends along with the FaceToken; the
                // token argument is not used here.
                megLiveManager.startDetect { token, errorCode, errorMessage, data ->
                    if (!handlerECode("认证失败", errorCode, errorMessage)) {
                        return@startDetect
                    }

                    mViewModel?.faceVerifyAsync(faceToken, data, CallBack.Builder({
                        hideLoading()
                        // Posted before the view check, so realProveSuccess listeners hear of
                        // success even if this screen is gone by then.
                        LiveDataBus.get("realProveSuccess").post(true)
                        if (getView()?.findViewById<MaterialButton>(R.id.btnNext) == null) return@Builder
                        Navigation.findNavController(
                            requireView().findViewById<MaterialButton>(R.id.btnNext)
                        ).navigate(
                            R.id.action_realProveStep2Fragment_to_realProveStep3Fragment

                        )

                    }, {
                        hideLoading()
                        if (getView()?.findViewById<MaterialButton>(R.id.btnNext) == null) return@Builder
                        // The dialog uses the clicked button's context, and dismissing it pops
                        // back out of this step.
                        DialogUtil.showAlertDialog(view.context, "认证错误", it?.message,
                            dismissListener = DialogInterface.OnDismissListener {
                                Navigation.findNavController(
                                    requireView().findViewById<MaterialButton>(R.id.btnNext)
                                ).navigateUp()
                            })
                    }))
                }
            })
        }
    }

    /**
     * Returns true only for code 1000. Any other code hides loading, shows an error dialog chosen
     * first by code and then by message, and returns false; dismissing the dialog navigates up.
     * For example, 4300 with REQUEST_FREQUENTLY gets its own text, while 4300 with any other
     * message gets the generic text.
     */
    internal fun handlerECode(title: String, eCode: Int, eMessage: String?): Boolean {
        // 1000 is the SDK's success code
        if (eCode == 1000) {
            return true
        } else {
            hideLoading()

            val onDismissListener: DialogInterface.OnDismissListener =
                DialogInterface.OnDismissListener {
                    Navigation.findNavController(
                        requireView().findViewById<MaterialButton>(R.id.btnNext)
                    ).navigateUp()
                }


            // Codes not listed below fall to the last branch, which shows the raw eMessage
            // (printed as "null" when absent) above the generic text.
            when (eCode) {
                4200 -> {
                    DialogUtil.showErrorDialog(mActivity,
                        title, eCode, when (eMessage) {
                            "SDK_TOO_OLD", "FACE_INIT_FAIL" -> "应用版本过低，暂不支持面部认证"
                            "MOBILE_PHONE_NOT_SUPPORT" -> "该手机暂不支持面容认证"
                            "AUTHENTICATION_FAIL" -> "授权失败，请退出后重新登录应用"
                            "ILLEGAL_PARAMETER", "BIZ_TOKEN_DENIED" -> "请退出后重新打开应用进行真人认证"
                            null -> "请保存截图联系客服"
                            else -> "请保存截图联系客服"
                        }, dismissListener = onDismissListener
                    )
                }

                4300 -> DialogUtil.showErrorDialog(
                    mActivity, title, eCode, when (eMessage) {
                        "REQUEST_FREQUENTLY" -> "调用次数超限"
                        else -> "请保存截图联系客服"
                    }, dismissListener = onDismissListener
                )

                // Under 6000, a USER_CANCEL message returns false at once with no dialog, so a
                // cancelled detection just stops with loading already hidden.
                6000 -> {
                    DialogUtil.showErrorDialog(
                        mActivity, title, eCode, when (eMessage) {
                            "LIVENESS_FAILURE" -> "活体认证失败"
                            "DEVICE_NOT_SUPPORT" -> "请检查相机是否损坏"
                            "NO_CAMERA_PERMISSION" -> "请检查是否打开相机访问权限"
                            "FACE_INIT_FAIL" -> "无法启动人脸识别，请稍后重试"
                            "NETWORK_ERROR" -> "请检查网络链接是否正常"
                            "NO_WRITE_EXTERNAL_STORAGE_PERMISSION" -> "请检查是否打开手机读取权限"
                            "USER_CANCEL" -> return false
                            null -> "请保存截图联系客服"
                            else -> "请保存截图联系客服"
                        }, dismissListener = onDismissListener
                    )
                }

                6200 -> DialogUtil.showErrorDialog(
                    mActivity, title, eCode, "请保存截图联系客服", dismissListener = onDismissListener
                )

                9000 -> DialogUtil.showErrorDialog(
                    mActivity, title, eCode, when (eMessage) {
                        "LIVENESS_TIME_OUT" -> "操作超时，请刷新后重试"
                        else -> "请保存截图联系客服"
                    }, dismissListener = onDismissListener
                )

                else -> DialogUtil.showErrorDialog(
                    mActivity, title, eCode, "$eMessage\n请保存截图联系客服！", dismissListener = onDismissListener
                )

            }
            return false
        }
    }
}
