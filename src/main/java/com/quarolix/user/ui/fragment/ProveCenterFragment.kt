/*
 * Runs a verification hub with buttons for real-person verification, goddess verification and a
 * before-video screen, whose labels and destinations follow the user detail the view model reloads
 * on every resume. initEvent wires the buttons once, the click handlers read the latest detail
 * when tapped, and the observer rewrites the two verification labels. startIdOCR initialises the
 * ID-card scanner, and onIdCardDetectFinish turns its result into a dialog or a real-name upload.
 */
package com.quarolix.user.ui.fragment

import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.Navigation.findNavController
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.megvii.faceidiol.sdk.manager.IDCardDetectListener
import com.megvii.faceidiol.sdk.manager.IDCardManager
import com.megvii.faceidiol.sdk.manager.IDCardResult
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel

class ProveCenterFragment : MvvmFragment<ProveViewModel>(), IDCardDetectListener {
    override fun getViewModelClass(): Class<ProveViewModel> {
        return ProveViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_prove_center
    }

    override fun initEvent() {
        requireView().findViewById<MaterialButton>(R.id.btnReal).setOnClickListener {
            // is_real 0 means not yet verified. Until details load, the tap does nothing.
            val realStatus = mViewModel?.userDetail?.value?.is_real ?: return@setOnClickListener
            if (realStatus == 0) {
                findNavController(it).navigate(R.id.action_proveCenterFragment_to_realProveStep1Fragment)
            } else {
                ToastUtils.showShort("你已通过真人认证，无需重复认证！")
            }
        }
        // The goddess button is made visible only when the user from userDao().one() has sex 2;
        // otherwise it keeps the layout's visibility. This check runs once, during initEvent.
        if (mActivity?.let { XDatabase.getAppDataBase(it) }?.userDao()?.one()?.sex == 2) {
            requireView().findViewById<MaterialButton>(R.id.btnGoddess).visibility = View.VISIBLE
        }

        requireView().findViewById<MaterialButton>(R.id.btnGoddess).setOnClickListener {
            // The real-person gate runs first. If detail hasn't loaded, is_real is null, so this
            // check passes, and the chain below falls to its else branch, opening goddess step 1.
            if (mViewModel?.userDetail?.value?.is_real == 0) {
                ToastUtils.showShort("你暂未通过真人认证，请先完成真人认证哟！")
                return@setOnClickListener
            }
            // goddess_real 1 opens step 3, 2 opens step 2, and 3 opens step 4. Any other value,
            // including 0 or null, starts at step 1; the observer below labels the button from the
            // same values.
            if (mViewModel?.userDetail?.value?.goddess_real == 1) {
                findNavController(it).navigate(R.id.goddessProveStep3Fragment)
            } else if (mViewModel?.userDetail?.value?.goddess_real == 2) {
                findNavController(it).navigate(R.id.goddessProveStep2Fragment)
            } else if (mViewModel?.userDetail?.value?.goddess_real == 3) {
                findNavController(it).navigate(R.id.goddessProveStep4Fragment)
            } else {
                findNavController(it).navigate(R.id.action_proveCenterFragment_to_goddessProveStep1Fragment)
            }
        }
        // Both lambdas capture this flag. It stays false until the view model's callback reports
        // otherwise, so a tap before that answer opens the first before-video screen.
        var hasBeforeVideo = false
        mViewModel?.hasBeforeVideo {
            hasBeforeVideo = it
        }
        requireView().findViewById<MaterialButton>(R.id.btnBefore).setOnClickListener {
            findNavController(it).navigate(if (hasBeforeVideo) R.id.setBeforeVideo2Fragment else R.id.setBeforeVideo1Fragment)
        }
        // The fragment is the lifecycle owner, so updates stop once it is destroyed. An unlisted
        // goddess_real value gets the same label as 0.
        mViewModel?.userDetail?.observe(this, Observer {
            requireView().findViewById<MaterialButton>(R.id.btnReal).text =
                if (it.is_real == 0) "真人认证" else "真人已认证"
            requireView().findViewById<MaterialButton>(R.id.btnGoddess).text = when (it.goddess_real) {
                0 -> "女神认证"
                1 -> "女神已认证"
                2 -> "女神认证(审核中)"
                3 -> "女神认证(未通过)"
                else -> "女神认证"
            }
        })
    }

    private var faceSign: String? = null

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets labels and tap decisions pick up changes made on the step
        // screens after navigating back.
        mViewModel?.getUserDetail()
    }

    /**
     * Returning true marks the press as handled; finishing the activity closes the whole screen
     * instead of popping this fragment.
     */
    override fun onBackPressed(): Boolean {
        mActivity?.finish()
        return true
    }

    /**
     * On success, the bizToken starts detection, with this fragment as the result listener. The
     * loading indicator is hidden on both paths.
     */
    internal fun startIdOCR(sign: String) {
        mActivity?.let {
            mViewModel?.startIdOCR(it, sign, object : IDCardManager.InitCallBack {
                override fun initSuccess(bizToken: String) {
                    IDCardManager.getInstance().setIdCardDetectListener(this@ProveCenterFragment)
                    IDCardManager.getInstance().startDetect(it, bizToken, "")
                    hideLoading()
                }

                override fun initFailed(resultCode: Int, resultMessage: String) {
                    // An expired or invalid sign is refreshed via the real-name status before retrying
                    if (resultCode == 5000 && (resultMessage == "EXPIRED_SIGN" || resultMessage == "INVALID_SIGN")) {
                        // A type 2 status restarts the init with the new faceSign, and type 3
                        // shows an already-verified dialog. Any other type does nothing.
                        mViewModel?.getIsRealNameAsync(object : CallBack<RealName>() {
                            override fun onSuccess(data: RealName) {
                                when (data.type) {
                                    2 -> {
                                        startIdOCR(data.faceSign)
                                    }
                                    3 -> {
                                        hideLoading()
                                        DialogUtil.showAlertDialog(mActivity, "提示", "你已经实名认证了！")
                                    }
                                }
                            }
                        })
                    } else {
                        DialogUtil.showErrorDialog(it, "认证失败", resultCode, resultMessage, "errors_face")
                    }
                    hideLoading()
                }
            })
        }
    }

    override fun onIdCardDetectFinish(result: IDCardResult) {
        faceSign = null
        // Three result codes are handled here; any other code gets the generic retry dialog. Every
        // path except a user cancel reaches the log call.
        if (result.resultCode == 1001) {
            // Each side's idPhoto score is compared with its own threshold. For example, a front
            // score of 0.4 against a threshold of 0.5 rejects the scan even when the back passes,
            // and nothing is sent.
            if (result.idCardInfo.frontsideLegality.idPhoto < result.idCardInfo.frontsideLegality.idPhotoThreshold || result.idCardInfo.backsideLegality.idPhoto < result.idCardInfo.backsideLegality.idPhotoThreshold) {
                DialogUtil.showAlertDialog(mActivity, "认证失败", "请用真实身份证的实拍重新尝试！")
            } else {
                // Only the front image is Base64-encoded; the recognised text fields follow, and
                // the object is sent as JSON text. Only success shows a dialog.
                val params = JsonObject()
                params.addProperty(
                    "imageFrontside",
                    Base64.encodeToString(
                        result.idCardInfo.imageFrontside,
                        Base64.DEFAULT
                    )
                )
                params.addProperty(
                    "frontsideCompleteness",
                    result.idCardInfo.frontsideCompleteness
                )
                params.addProperty("name", result.idCardInfo.name.text)
                params.addProperty("gender", result.idCardInfo.gender.text)
                params.addProperty("nationality", result.idCardInfo.nationality.text)
                params.addProperty("birthYear", result.idCardInfo.birthYear.text)
                params.addProperty("birthMonth", result.idCardInfo.birthMonth.text)
                params.addProperty("birthDay", result.idCardInfo.birthDay.text)
                params.addProperty("idcardNumber", result.idCardInfo.idcardNumber.text)
                params.addProperty("address", result.idCardInfo.address.text)
                params.addProperty("validDateStart", result.idCardInfo.validDateStart.text)
                params.addProperty("validDateEnd", result.idCardInfo.validDateEnd.text)
                params.addProperty("issuedBy", result.idCardInfo.issuedBy.text)
                mViewModel?.realNameAsync(params.toString(), object : CallBack<Any>() {
                    override fun onSuccess(data: Any) {
                        DialogUtil.showAlertDialog(mActivity, "提示", "实名认证成功！")
                    }
                })
            }
        } else if (result.resultCode == 1002) {
            // The message tells which side was only partly recognised; any other message gets the
            // text that covers both sides.
            DialogUtil.showAlertDialog(mActivity, "认证失败", when (result.resultMessage) {
                "SUCCESS_ALMOST_FRONTSIDE" -> "身份证人像面内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题。"
                "SUCCESS_ALMOST_BACKSIDE" -> "身份证国徽面内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题。"
                else -> "识别出身份证人像面和国徽面内容上均存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题。"
            })
        } else if (result.resultCode == 6000) {
            // A cancel returns early, showing no dialog and skipping the log below.
            if (result.resultMessage == "USER_CANCEL") {
                return
            } else {
                DialogUtil.showAlertDialog(mActivity, "认证失败", when (result.resultMessage) {
                    "NO_CAMERA_PERMISSION" -> "没有相机权限。"
                    "NO_NETWORK_PERMISSION" -> "没有网络权限。"
                    "INVALID_BUNDLE_ID" -> "信息验证失败，请重启程序或设备后重试。"
                    else -> "请重新尝试!"
                })
            }
        } else {
            DialogUtil.showAlertDialog(mActivity, "认证失败", "请重新尝试！")
        }
        LogUtils.eTag("IDCardResult", result)
    }

}
