/*
 * First step of a photo verification flow. Tapping the image opens a single-image gallery picker.
 * onActivityResult stores the pick in photoFile and shows it in the image view. The next button
 * uploads photoFile through UploadProgressDialog, passes the first returned value to
 * ProveViewModel.goddessAsync and navigates to step two on success. The two handlers share state
 * only through photoFile.
 */
package com.quarolix.user.ui.fragment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.glide.loadRoundImg
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel
import java.io.File

/**
 * 女神认证第一步：上传照片提交审核，成功后进入审核中(第二步)
 */
class GoddessProveStep1Fragment : MvvmFragment<ProveViewModel>() {
    private var photoFile: File? = null

    override fun getViewModelClass() = ProveViewModel::class.java

    override fun getLayout() = R.layout.user_fragment_goddess_prove_step1

    override fun initEvent() {
        requireView().findViewById<ImageView>(R.id.goddessImg).setOnClickListener {
            // maxSelectNum(1) is why onActivityResult reads only index 0 of the result.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine()).maxSelectNum(1).isCompress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
        requireView().findViewById<MaterialButton>(R.id.btnNext).setOnClickListener { v ->
            val file = photoFile
            // Without a picked photo, only a toast is shown and nothing is uploaded.
            if (file == null) {
                ToastUtils.showShort("请上传一张本人照片！")
                return@setOnClickListener
            }
            UploadProgressDialog.newInstance().apply {
                // The second argument is the current user's uid followed by /goddess.
                uploadImg(file, "${UserUtil.getUid()}/goddess")
                setOnCallbackListener { res ->
                    if (TextUtils.isEmpty(res[0])) return@setOnCallbackListener
                    mViewModel?.goddessAsync(res[0]!!, CallBack.Builder<Any>({
                        // Only the success branch of the callback navigates; the controller is
                        // found from the tapped button's view.
                        Navigation.findNavController(v).navigate(R.id.goddessProveStep2Fragment)
                    }))
                }
                show(this@GoddessProveStep1Fragment.childFragmentManager)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves photoFile as it was.
        if (data == null || requestCode != PictureConfig.CHOOSE_REQUEST || resultCode != Activity.RESULT_OK) return
        // PictureUtils.handleResult supplies the path of the single picked item.
        photoFile = File(PictureUtils.handleResult(PictureSelector.obtainMultipleResult(data)[0]))
        requireView().findViewById<ImageView>(R.id.goddessImg).apply {
            // Removes the padding so the photo fills the view, drawn with a corner radius of 5.
            setPadding(0, 0, 0, 0)
            loadRoundImg(photoFile, 5f)
        }
    }
}
