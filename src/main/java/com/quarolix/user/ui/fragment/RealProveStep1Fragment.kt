/*
 * First step of a real-person check: the user picks one photo, uploads it, exchanges it for a face
 * token and goes on to the next step. The photo is picked from the gallery, cropped square,
 * compressed and shown in realImg. On the next button it is uploaded through a progress dialog,
 * the returned value is passed to the view model's getFaceToken, and success navigates to step two
 * with that token. photoFile is the shared state: a pick sets it, the next button requires it, and
 * a face-token failure clears it, so the user must pick again.
 */
package com.quarolix.user.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.glide.loadRoundImg
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel
import kotlinx.android.synthetic.main.user_fragment_real_prove_step1.*
import java.io.File

class RealProveStep1Fragment : MvvmFragment<ProveViewModel>() {
    /**
     * Null until a gallery pick returns; while null, the next button only shows a toast.
     */
    private var photoFile: File? = null

    override fun getLayout() = R.layout.user_fragment_real_prove_step1

    override fun getViewModelClass() = ProveViewModel::class.java

    override fun initEvent() {
        // The choice dialog's callback first requests camera and storage permission, and only once
        // it is granted opens a gallery for a single image with a forced 1:1 crop and compression.
        realImg.setOnClickListener {
            ChoiceHeadDialog.newInstance(
                0,
                "可设置相册权限禁止用户直接查看(我的-我的相册-设置相册权限)"
            ).setOnCallbackListener {
                PermissionHelper.requestCameraAndStorage(
                    listener = {
                        PictureSelector.create(this@RealProveStep1Fragment)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                            .maxSelectNum(1)
                            .isOriginalImageControl(true)
                            .queryMaxFileSize(2f)
                            .minimumCompressSize(800)
                            .isEnableCrop(true)
                            .showCropFrame(true)
                            .showCropGrid(true)
                            .withAspectRatio(1, 1)
                            .isCompress(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    }
                )
            }.show(childFragmentManager)
        }

        // Checks run in order: no photo means nothing to upload, then a selected button means an
        // upload is already running and a second tap only toasts.
        btnNext.setOnClickListener {
            if (photoFile == null) {
                ToastUtils.showShort("请上传一张本人正面照！")
                return@setOnClickListener
            }
            if (!it.isSelected) {
                uploadImg()
            } else {
                ToastUtils.showShort("云端正在检测照片，请稍后！")
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent, such as from a cancelled pick, stops here before the request code is
        // checked.
        data ?: return

        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)

            // Reads only the first result; maxSelectNum(1) allows at most one.
            val realPath =
                PictureUtils.handleResult(selectList[0])
            photoFile = File(realPath)

            // Removes the placeholder padding and tint so the photo fills the view; the face-token
            // failure callback puts both back.
            realImg.setPadding(0, 0, 0, 0)
            realImg.imageTintList = null
            realImg.loadRoundImg(photoFile, 5f)
        }
    }

    private fun uploadImg() {
        // A local copy keeps the upload on the file that passed the button's null check.
        val file = photoFile ?: return
        // btnNext.isSelected marks an upload in progress. An empty upload result or the
        // face-token success or fail callbacks clear it.
        btnNext.isSelected = true
        val dialog = UploadProgressDialog.newInstance()
        dialog.uploadImg(file, "${UserUtil.getUid()}/real")
        dialog.setOnCallbackListener {
            // An empty first result means the upload gave nothing usable, so the button is
            // re-enabled and no loading is shown.
            if (TextUtils.isEmpty(it[0])) {
                btnNext?.isSelected = false
                return@setOnCallbackListener
            }
            showLoading(false)
            mViewModel?.getFaceToken(
                it[0]!!, CallBack.Builder({ token ->
                    if (btnNext == null) return@Builder
                    hideLoading()
                    btnNext.isSelected = false
                    // Step two reads the token from the "faceToken" argument.
                    Navigation.findNavController(btnNext).navigate(
                        R.id.action_realProveStep1Fragment_to_realProveStep2Fragment,
                        bundleOf("faceToken" to token)
                    )

                }, {
                    if (btnNext == null) return@Builder
                    // Resets to the empty state, so the next tap asks for a new photo instead of
                    // reusing this one.
                    photoFile = null
                    // The 25 dp placeholder padding is converted to pixels and applied on all four
                    // sides.
                    val padding = SizeUtils.dp2px(25f)
                    realImg.setPadding(padding, padding, padding, padding)
                    realImg.setImageResource(R.drawable.base_ic_add_white)
                    realImg.imageTintList =
                        ColorStateList.valueOf(
                            SkinManager.getInstance().getColor(R.color.line_deep_color)
                        )
                    btnNext.isSelected = false
                    hideLoading()
                })
            )
        }
        dialog.show(childFragmentManager)
    }
}
