/*
 * Lets the user pick one photo of their own face, uploads it, and exchanges the upload result for
 * a FaceToken that is handed on to the next verification step. Tapping the image leads through a
 * dialog and a permission request to a single-image, square-cropped gallery picker.
 * onActivityResult stores the chosen file and previews it. The next button's selected state acts
 * as an upload-in-flight flag: set when an upload starts and cleared when it succeeds, fails or
 * returns nothing.
 */
package com.quarolix.user.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.navigation.Navigation

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.bean.user.FaceToken
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel

import java.io.File

/**
 * 真人认证：上传本人正面照
 */
class ProveRealActivity : MvvmActivity<ProveViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ProveRealActivity::class.java))
        }
    }

    override fun getViewModelClass() = ProveViewModel::class.java

    override fun getLayout(): Int {
        return R.layout.user_fragment_real_prove_step1
    }

    /**
     * Chosen photo; null until the picker returns a result, and reset to null when the token
     * request fails, which sends the next button back to its "upload a photo" toast.
     */
    private var photoFile: File? = null

    override fun initEventAndData() {
        findViewById<ImageView>(R.id.realImg).setOnClickListener {
            val manager = ChoiceHeadDialog.newInstance(
                sex = 0,
                title = "可设置相册权限禁止用户直接查看(我的-我的相册-设置相册权限)"
            ).setOnCallbackListener {
                // The picker opens only from the permission listener. It is limited to one image
                // cropped at 1:1, and its result comes back through onActivityResult under
                // CHOOSE_REQUEST.
                PermissionHelper.requestCameraAndStorage(listener = {
                    PictureSelector.create(this@ProveRealActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .loadCacheResourcesCallback(
                            GlideCacheEngine.createCacheEngine()
                        )
                        .maxSelectNum(1)
                        .isOriginalImageControl(true)
                        .queryMaxFileSize(2f)// 视频/音频/图片最大限制(单位 M)
                        .minimumCompressSize(800)// 小于多少kb的图片不压缩
                        .isEnableCrop(true)
                        .showCropFrame(true)
                        .showCropGrid(true)
                        .withAspectRatio(1, 1)
                        .isCompress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                })
            }
            manager.show(supportFragmentManager)
        }

        findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Order matters: a missing photo is checked first, then the selected state, so a tap
            // during an upload only shows the "checking" toast instead of starting a second
            // upload.
            when {
                photoFile == null -> {
                    ToastUtils.showShort("请上传一张本人正面照！")
                }
                !it.isSelected -> {
                    uploadImg()
                }
                else -> {
                    ToastUtils.showShort("云端正在检测照片，请稍后！")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Only the first entry is read, matching maxSelectNum(1); PictureUtils.handleResult
            // turns it into the path the File is built from.
            val result = PictureSelector.obtainMultipleResult(data)[0]
            photoFile = File(PictureUtils.handleResult(result))
            // Padding and tint belong to the placeholder icon; clearing both lets the photo fill
            // the view untinted, and the failure branch puts them back.
            findViewById<ImageView>(R.id.realImg).setPadding(0, 0, 0, 0)
            findViewById<ImageView>(R.id.realImg).imageTintList = null;
            GlideUtils.loadRoundImg(findViewById<ImageView>(R.id.realImg), photoFile, 5f)
        }
    }

    private fun uploadImg() {
        photoFile?.run {
            // Marks the upload as in flight before the dialog starts; each outcome below clears it
            // again, in the token callbacks only when the button can still be found.
            findViewById<MaterialButton>(R.id.btnNext).isSelected = true
            val manager = UploadProgressDialog.newInstance()
            // The file is uploaded under the user id plus "/real", e.g. uid 1001 gives
            // "1001/real".
            manager.uploadImg(this, UserUtil.getUid() + "/real")
            manager.setOnCallbackListener { result ->
                if (!TextUtils.isEmpty(result.get(0))) {
                    showLoading(false)
                    // The uploaded result is sent to the view model to obtain a FaceToken, with a
                    // loading indicator shown until one of the two callbacks below runs.
                    mViewModel?.getFaceToken(
                        result.get(0),
                        CallBack.Builder<FaceToken>(
                            { data ->
                                if (findViewById<MaterialButton>(R.id.btnNext) != null) {
                                    hideLoading()
                                    findViewById<MaterialButton>(R.id.btnNext).isSelected = false
                                    // The FaceToken is passed as a Parcelable under the key
                                    // "faceToken" to the destination reached by the
                                    // step-one-to-step-two action.
                                    Navigation.findNavController(
                                        findViewById<MaterialButton>(
                                            R.id.btnNext
                                        )
                                    )
                                        .navigate(
                                            R.id.action_realProveStep1Fragment_to_realProveStep2Fragment,
                                            Bundle().apply {
                                                putParcelable("faceToken", data)
                                            })

                                }
                            },
                            {
                                if (findViewById<MaterialButton>(R.id.btnNext) != null) {
                                    // Failure drops the photo and restores the placeholder: 25dp
                                    // padding (about 50px at density 2), the add icon and the
                                    // skin's line color tint, so the user has to pick again.
                                    photoFile = null
                                    val padding = SizeUtils.dp2px(25f)
                                    findViewById<ImageView>(R.id.realImg).setPadding(
                                        padding,
                                        padding,
                                        padding,
                                        padding
                                    )
                                    findViewById<ImageView>(R.id.realImg).setImageResource(R.drawable.base_ic_add_white)
                                    findViewById<ImageView>(R.id.realImg).imageTintList =
                                        ColorStateList.valueOf(
                                            SkinManager.getInstance()
                                                .getColor(R.color.line_deep_color)
                                        )
                                    findViewById<MaterialButton>(R.id.btnNext).isSelected = false
                                    hideLoading()
                                }
                            }
                        )
                    )
                } else {
                    findViewById<MaterialButton>(R.id.btnNext).isSelected = false
                }
            }
            manager.show(supportFragmentManager)
        }
    }


}
