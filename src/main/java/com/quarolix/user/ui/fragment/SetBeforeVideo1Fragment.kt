/*
 * Lets the user pick one video from the gallery or record one with the system camera, uploads it,
 * and moves on in the navigation graph when the upload reports a result. A click on btnNext asks
 * for camera and storage permissions, then offers a two-choice dialog: the gallery choice returns
 * under request code 188 and the camera choice under 777. onActivityResult turns either result
 * into a File and passes it to uploadImg. uploadImg shows an upload progress dialog and navigates
 * to setBeforeVideo2Fragment once its callback gives a non-empty first value. Camera captures are
 * written to, and read back from, the one path built by captureFile.
 */
package com.quarolix.user.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.navigation.Navigation
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.UriUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.FileUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.user.R
import androidx.core.content.FileProvider
import kotlinx.android.synthetic.main.user_fragment_set_video1.*
import java.io.File

/**
 * 录制视频Fragment
 */
class SetBeforeVideo1Fragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.user_fragment_set_video1
    }

    override fun initEvent() {
        btnNext.setOnClickListener { view ->
            PermissionHelper.requestCameraAndStorage({
                ChoiceDialog.newInstance("相册", "相机")
                    .setOnClickListener { view ->
                        when (view.id) {
                            R.id.choice1 -> {
                                // The gallery shows only videos and allows a single selection with
                                // its own camera button turned off, so the result under 188 is
                                // read from index 0.
                                PictureSelector.create(this)
                                    .openGallery(PictureMimeType.ofVideo())
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine()) //缓存
                                    .maxSelectNum(1)
                                    .isOriginalImageControl(true)
                                    .queryMaxFileSize(5f)
                                    .isCamera(false)
                                    .isCompress(true)
                                    .forResult(188)
                            }
                            R.id.choice2 -> {
                                // Builds a capture intent that writes to captureFile() through a
                                // content URI, asks for high quality (1) and a 10-second limit,
                                // and starts it under request code 777.
                                PermissionHelper.requestCameraAndStorage(listener = {
                                    val videoIntent = Intent("android.media.action.VIDEO_CAPTURE");
                                    var uri: Uri? = null
                                    try {
                                        // FileProvider.getUriForFile throws if the authority has
                                        // no declared provider or the file lies outside its
                                        // configured paths; the catch then returns from the
                                        // permission callback, so no camera is launched.
                                        uri = FileProvider.getUriForFile(
                                            view.context,
                                            "PhotoPickerQuarolix",
                                            captureFile()
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        return@requestCameraAndStorage
                                    }
                                    videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    videoIntent.putExtra(
                                        android.provider.MediaStore.EXTRA_VIDEO_QUALITY,
                                        1
                                    );
                                    videoIntent.putExtra(
                                        android.provider.MediaStore.EXTRA_DURATION_LIMIT,
                                        10
                                    )

                                    startActivityForResult(videoIntent, 777);
                                })
                            }
                        }
                    }.show(childFragmentManager)

            })
        }
        // post delays the hook until the view's message queue runs it, after the click listener
        // above is set.
        btnNext.post {
            HookViewClickUtil.hookView(btnNext)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A capture that returns no intent or no data is read from the output file it was given.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK && data?.data == null) {
            // The file is found by rebuilding the same path that was handed to the camera; a
            // missing or zero-length file means nothing is uploaded, and the return still skips
            // the branches below.
            val outFile = captureFile()
            if (outFile.exists() && outFile.length() > 0) {
                uploadImg(outFile)
            }
            return
        }
        // A null result intent skips both branches below.
        if (data == null)return
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            val lMedia = PictureSelector.obtainMultipleResult(data)[0]
            val filePath = PictureUtils.handleResult(lMedia)
            uploadImg(File(filePath))
        }
        // For 777 this is reached only when the result carried a URI, because the branch above
        // returns when it is null.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            val uri= data.data
            if (uri != null) {
                // UriUtils.uri2File is tried first and FileUtil.getFPUriToPath is the fallback; if
                // both give null, nothing is uploaded.
                var resultFile = UriUtils.uri2File(uri)
                if (resultFile == null){
                    resultFile= FileUtil.getFPUriToPath(mActivity as Context, uri)
                }
                if (resultFile != null){
                    uploadImg(resultFile)
                }
            }
        }
    }

    private fun captureFile(): File {
        // The name is fixed, so each recording overwrites the last one in the app's external cache
        // directory, and onActivityResult finds it without any stored state.
        return File(PathUtils.getExternalAppCachePath(), "beforeVideo.mp4")
    }

    private fun uploadImg(file: File){
        UploadProgressDialog.newInstance().apply {
            // The upload target is the user id followed by /beforeVideo.
            uploadImg(file, UserUtil.getUid()+"/beforeVideo")
            setOnCallbackListener {
                // Navigation happens only when the first callback value is non-empty; otherwise
                // the user stays on this screen.
                if (!TextUtils.isEmpty(it[0])){
                    // Inside apply the receiver is the dialog, so the fragment's btnNext and
                    // childFragmentManager are reached through the qualified this.
                    Navigation.findNavController(this@SetBeforeVideo1Fragment.btnNext).navigate(
                        R.id.setBeforeVideo2Fragment
                    )
                }
            }
            show(this@SetBeforeVideo1Fragment.childFragmentManager)
        }
    }
}
