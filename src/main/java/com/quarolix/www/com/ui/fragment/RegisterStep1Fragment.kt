/*
 * Collects the avatar, nickname and gender for the first registration step, fills the
 * UserProfileBean passed in the arguments, and hands it on to step two. initEvent reads the bean,
 * wires the avatar, gender and next buttons, and loads the sensitive-word list. Picking an avatar
 * goes through a permission request, a choice dialog and the picture selector, whose result lands
 * in onActivityResult as headerFile. On next, the form is validated, the nickname is checked for
 * uniqueness and the gender is confirmed in a dialog; a new avatar is uploaded once, and toNext
 * then fills defaults and navigates.
 */
package com.quarolix.www.com.ui.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.Constans
import com.quarolix.base.bean.home.VideoTips
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.XUtils
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel
import kotlinx.android.synthetic.main.app_fragment_register_step1.*
import java.io.File
import java.util.Calendar

class RegisterStep1Fragment : MvvmFragment<HeadAndNameViewModel>() {

    /**
     * Set from the registerBean argument in initEvent, and every other method reads or writes it,
     * so none of them may run before that argument has been applied.
     */
    lateinit var userProfileBean: UserProfileBean

    /**
     * Local avatar returned by the picture selector; stays null until a picture comes back to
     * onActivityResult.
     */
    var headerFile: File? = null

    /**
     * Whether headerFile has already been uploaded. It is reset on each new pick, so a repeated
     * confirmation skips the upload only for the same file.
     */
    var isUpload = false

    override fun getLayout(): Int {
        return R.layout.app_fragment_register_step1
    }

    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    override fun initEvent() {
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                Navigation.findNavController(it).navigateUp()
            }
        // If the arguments or the registerBean entry are missing, nothing below is wired, and
        // userProfileBean stays uninitialized.
        arguments?.apply {
            getParcelable<UserProfileBean>("registerBean")?.apply {
                this@RegisterStep1Fragment.userProfileBean = this
                initHeader()
                initNickname()
                initSex()
                btnNext.setOnClickListener {
                    // Newlines are removed and the ends trimmed. checkDataInfo tests the raw field
                    // text, not this cleaned value.
                    val nickname =
                        et_nickname.text?.toString()?.replace("\n", "")?.trim()
                    val checkDataInfo = checkDataInfo()
                    // An empty string from checkDataInfo means every required field is present;
                    // otherwise its message is shown and the press ends here.
                    if (checkDataInfo != "") {
                        ToastUtils.showShort(checkDataInfo)
                        return@setOnClickListener
                    }
                    nickname?.let { replaceName ->
                        if (XUtils.checkSensitiveWords(replaceName)) {
                            ToastUtils.showShort("包含敏感词,请重新输入")
                            return@setOnClickListener
                        }
                        // The first lambda runs when the view model reports success and the
                        // trailing one on failure. Only the success path stores the name in the
                        // bean.
                        mViewModel?.nicknameUnique(
                            replaceName,
                            CallBack.Builder<Any>({
                                userProfileBean.nickname = replaceName
                                // The gender dialog is shown once the nickname is accepted; a local
                                // picture picked in this screen is uploaded before navigation.
                                run {
                                    DialogUtil.showAlertDialog(
                                        mActivity,
                                        "温馨提示",
                                        "性别仅能选择一次，请您谨慎选择！",
                                        null,
                                        "取消",
                                        false,
                                        false,
                                        listener = DialogInterface.OnClickListener { _, which ->
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Uploads only when a local file exists and has not
                                                // been uploaded yet. After a successful upload
                                                // isUpload is set, so a later confirmation goes
                                                // straight to toNext. If the upload yields no URL,
                                                // the callback does not run and the screen stays
                                                // put.
                                                if (!isUpload && headerFile != null)
                                                    uploadImg(headerFile!!) {
                                                        isUpload = true
                                                        toNext()
                                                    }
                                                else
                                                    toNext()
                                            }
                                        }
                                    )
                                }
                            }) {
                                // Clears any name stored by an earlier accepted attempt and
                                // re-enables the next button. The ?. skips this when the synthetic
                                // view is null.
                                userProfileBean.nickname = null
                                btnNext?.apply {
                                    isEnabled = true
                                }

                            }
                        )
                    }
                }
            }
        }
    }

    private fun initHeader() {
        // An existing remote header is displayed through GlideUtils, which receives the bean id
        // rather than the header value.
        if (!userProfileBean.header.isNullOrEmpty()) {
            GlideUtils.loadHead(btnCamera, userProfileBean.id, null, false, true)
        }
        btnCamera.setOnClickListener {
            // The choice dialog opens only once camera and storage permission are granted. It is
            // given the current sex and a warning text, and its callback opens the gallery.
            PermissionHelper.requestCameraAndStorage({
                ChoiceHeadDialog.newInstance(
                    userProfileBean.sex,
                    "禁止上传异性头像或色情暴力等图片\n一经发现将永久封禁账号"
                )
                    .setOnCallbackListener {
                        openPictureSelector()
                    }
                    .show(childFragmentManager)
            })
        }
    }

    fun openPictureSelector() {
        // Requests a single image that is compressed and cropped to a 1:1 square. The result
        // arrives in onActivityResult under request code 188, which must match the value checked
        // there.
        PictureSelector.create(this@RegisterStep1Fragment)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
            .maxSelectNum(1)
            .isOriginalImageControl(true)
            .queryMaxFileSize(24F)
            .isCompress(true)
            .isEnableCrop(true)//是否裁剪
            .showCropFrame(true)
            .showCropGrid(true)
            .withAspectRatio(1, 1)
            .forResult(188)
    }


    private fun initNickname() {
        // Stores the returned sensitive-word list in Constans. Nothing waits for this request, so
        // a next press can happen before the list arrives.
        mViewModel?.getVideoTipsAsync(
            CallBack.Builder<VideoTips>({
                Constans.sensitiveWords = it.SensitiveWords
            })
        )
    }

    private fun initSex() {
        // sex uses 1 and 2 for the two buttons and 0 for none. The listeners keep exactly one
        // button selected and ignore clicks on the one already selected.
        btnMan.setOnClickListener {
            if (!btnMan.isSelected) {
                userProfileBean.sex = 1
                btnMan.isSelected = true
                btnWoman.isSelected = false
            }
        }
        btnWoman.setOnClickListener {
            if (!btnWoman.isSelected) {
                userProfileBean.sex = 2
                btnMan.isSelected = false
                btnWoman.isSelected = true
            }
        }
        // Restores a sex already present in the bean by clicking the matching button, which runs
        // the listener above.
        if (userProfileBean.sex == 1) {
            btnMan.performClick()
        }
        if (userProfileBean.sex == 2) {
            btnWoman.performClick()
        }
    }

    fun toNext() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        // For sex 1, birth is today's date moved back thirty years: year Y, MONTH 2 and day 7 give
        // "(Y-30)/3/7", because MONTH is zero-based. Height and weight are fixed and list values
        // come from resources. Any other sex clears all these fields.
        when (userProfileBean.sex) {
            1 -> {
                userProfileBean.birth =
                    String.format("%s/%s/%s", year - 30, month + 1, day)
                userProfileBean.height = 175
                userProfileBean.weight = 65
                val userAboutObjectList =
                    resources.getStringArray(R.array.user_object_sex1)
                // Joins the first four entries with commas, so each array needs at least four
                // items. work takes index 1.
                userProfileBean.about_object =
                    userAboutObjectList[0] + "," + userAboutObjectList[1] + "," + userAboutObjectList[2] + "," + userAboutObjectList[3]
                val userWorkList = resources.getStringArray(R.array.user_work_sex1)
                userProfileBean.work = userWorkList[1]
                val userAboutPurposeList =
                    resources.getStringArray(R.array.user_purpose)
                userProfileBean.about_purpose =
                    userAboutPurposeList[0] + "," + userAboutPurposeList[1] + "," + userAboutPurposeList[2] + "," + userAboutPurposeList[3]
            }
            else -> {
                userProfileBean.birth = null
                userProfileBean.height = 0
                userProfileBean.weight = 0
                userProfileBean.about_object = null
                userProfileBean.work = null
                userProfileBean.about_purpose = null
            }
        }
        // Passes the filled bean and the invUserId argument to step two; invUserId is forwarded as
        // null when it is absent.
        Navigation.findNavController(btnNext)
            .navigate(R.id.registerStep2Fragment, Bundle().apply {
                putParcelable("registerBean", userProfileBean)
                putString("invUserId", arguments?.getString("invUserId"))
            })
    }

    private fun checkData(): Boolean {
        return when {
            (headerFile == null
                    && userProfileBean.header.isNullOrEmpty()) -> false
            (userProfileBean.sex == 0) -> false
            (userProfileBean.nickname.isNullOrEmpty()
                    && et_nickname.text.isNullOrEmpty()) -> false
            else -> true
        }
    }

    /**
     * Checks avatar, then nickname, then sex, and returns only the first missing item's message.
     * The avatar check accepts either a local pick or an existing remote header.
     */
    fun checkDataInfo(): String {
        return when {
            (headerFile == null
                    && userProfileBean.header.isNullOrEmpty()) -> "请上传头像"
            (et_nickname.text.isNullOrEmpty()) -> "请输入昵称"
            (userProfileBean.sex == 0) -> "请选择您的性别"
            else -> ""
        }
    }

    fun uploadImg(file: File, callback: (() -> Unit)? = null) {
        // The dialog uploads to the path "<id>/header.png". Only a non-empty first result is
        // stored as header and triggers callback.
        UploadProgressDialog.newInstance().apply {
            uploadImg(file, "${userProfileBean.id}/header.png")
        }.setOnCallbackListener {
            if (!TextUtils.isEmpty(it.get(0))) {
                userProfileBean.header = it.get(0)
                ToastUtils.showShort("上传成功！")
                callback?.invoke()
            }
        }.show(childFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty selector return leaves headerFile and isUpload unchanged.
        if (data == null) return
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first selection is used, which matches maxSelectNum(1).
                    val handleResult = PictureUtils.handleResult(selectList[0])
                    headerFile = File(handleResult)
                    // A new pick invalidates any earlier upload, so the next confirmation uploads
                    // this file.
                    isUpload = false
                    GlideUtils.loadCircleImg(
                        btnCamera,
                        headerFile
                    )
                }
            }
        }
    }
}
