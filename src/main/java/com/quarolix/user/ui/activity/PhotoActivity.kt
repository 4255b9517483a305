/*
 * Shows a user's album as a full-screen pager of photo and video pages with a page counter. When
 * photoListData emits, one fragment per item is added to fragments, and the pager adapter serves
 * that list directly. The delete button acts on the current page's Photo. An is_self == 1 photo
 * can only be replaced: the user picks an image from the gallery, onActivityResult uploads it and
 * passes it to replacePhoto. Any other photo goes to delPhoto, and then the stored file is removed
 * from OSS.
 */
package com.quarolix.user.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.user.ReRealPhoto
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.oss.OssManager
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.user.R
import com.quarolix.user.ui.fragment.AlbumPhotoFragment
import com.quarolix.user.ui.fragment.AlbumVideoFragment
import com.quarolix.user.viewmodel.activity.PhotoAlbumViewModel
import kotlinx.android.synthetic.main.user_activity_photo.*
import java.io.File

/**
 * 相册照片查看
 */
class PhotoActivity : MvvmActivity<PhotoAlbumViewModel>() {

    companion object {

        /**
         * Puts the starting page in "index" and userType in "userType"; both are read back in
         * initEventAndData.
         */
        fun start(context: Context, index: Int, userType: Int) {
            val intent = Intent(context, PhotoActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("userType", userType)
            context.startActivity(intent)
        }

    }

    override fun getViewModelClass(): Class<PhotoAlbumViewModel> = PhotoAlbumViewModel::class.java

    override fun getLayout(): Int = R.layout.user_activity_photo

    private var userType = 1
    val fragments = arrayListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the fullscreen flag is already on the window when the base
        // class setup runs.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun initEventAndData() {


        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        userType = intent.getIntExtra("userType", userType)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The counter is 1-based: selecting position 0 of 5 fragments shows "1/5".
                currentNum.text = "${position+1}/${fragments.size}"
            }
        })

        // Keeps two pages on each side of the current one alive, so neighbouring pages are not
        // rebuilt on each swipe.
        viewPager.offscreenPageLimit = 2
        mViewModel.getPhoto()
        mViewModel.photoListData.observe(this, Observer {
            hideLoading()
            // Items with type 2 become video pages and every other type becomes a photo page, in
            // list order, so page positions match list indices.
            it.forEach { bean ->
                if (bean.type == 2) {
                    fragments.add(AlbumVideoFragment.newInstance(bean))
                } else fragments.add(AlbumPhotoFragment.newInstance(bean))
            }
            currentNum.text = "${1}/${it.size}"
            // The adapter hands out the prebuilt fragment instances from fragments instead of
            // creating new ones, so getItemCount and createFragment both follow that list.
            viewPager.adapter =   object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }

            }
            // Jumps without animation to the requested page; with no index extra it stays on page
            // 0.
            viewPager.setCurrentItem(intent.getIntExtra("index", 0), false)
            btnDel.setOnClickListener {
                // An out-of-range current item yields null, and the click is ignored.
                val fragment = fragments.getOrNull(viewPager.currentItem) ?: return@setOnClickListener
                var photo: Photo? = null
                when (fragment) {
                    is AlbumVideoFragment -> {
                        photo = fragment.photo
                    }
                    is AlbumPhotoFragment -> {

                        photo = fragment.photo
                    }
                    else -> {
                        return@setOnClickListener
                    }
                }

                // A page with is_self == 1 holds the real-person verification photo, which the
                // dialog says can only be replaced; any other page, including one with a null
                // photo, goes to the delete branch.
                if (photo != null && photo.is_self == 1) {
                    DialogUtil.showAlertDialog(
                        this@PhotoActivity,
                        "提示",
                        "真人认证照片只能替换，不能删除，替换需要重新上传本人照片",
                        "更换",
                        "取消",
                        listener = DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // The picker request uses code 188, the same code onActivityResult
                            // checks before handling the selection.
                            if (which != -666) {
                                PermissionHelper.requestCameraAndStorage({
                                    PictureSelector.create(this@PhotoActivity)
                                        .openGallery(PictureMimeType.ofImage())
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                                        .isOriginalImageControl(true)
                                        .queryMaxFileSize(24f)
                                        .maxSelectNum(1)
                                        .isCompress(true)
                                        .forResult(188)
                                })
                            }
                        }
                    )
                } else {
                    // Copied into a val so the dialog lambda captures a fixed reference to the
                    // var's current value.
                    val finalPhoto = photo
                    DialogUtil.showAlertDialog(
                        this@PhotoActivity,
                        "提示",
                        "相册删除后将无法恢复！",
                        cancelText = "取消",
                        listener = DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                showLoading()
                                // The callback's lambda gets a String URL, strips the base OSS URL
                                // prefix (case-sensitive) to get the object key, deletes that
                                // object, then hides loading and closes the viewer.
                                val callBack = CallBack.Builder<String>({
                                    OssManager.getOssService().asyncDeleteObject(
                                        it.replace(
                                            XUtils.getBaseOssUrl(),
                                            "",
                                            false
                                        ), null
                                    )
                                    hideLoading()
                                    finish()
                                })
                                mViewModel.delPhoto(finalPhoto?.id, callBack)
                            }
                        }
                    )
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful result for the request code 188 used by the replace flow.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            if (data != null) {
                val list = PictureSelector.obtainMultipleResult(data)
                // An empty or null selection ends handling without uploading.
                if (list.isNullOrEmpty()) return
                val imgPath = PictureUtils.handleResult(list[0])
                val localFile = File(imgPath)
                val newInstance = UploadProgressDialog.newInstance()
                // Uploads the chosen image under a key built from the user's uid followed by
                // /realnew.
                newInstance.uploadImg(localFile, "${UserUtil.getUid()}/realnew")
                newInstance.setOnCallbackListener {
                    // The upload callback's first element is passed to replacePhoto. The
                    // ReRealPhoto response's url is then loaded into the current page, but only if
                    // that page is still a photo page whose photo has is_self == 1.
                    mViewModel.replacePhoto(it[0], CallBack.Builder<ReRealPhoto>({
                        val fragment = fragments[viewPager.currentItem]
                        if (fragment is AlbumPhotoFragment) {
                            val photo = fragment.photo
                            if (photo != null && photo.is_self == 1) {
                                fragment.loadPhotoImg(it.url)
                            }
                        }

                    }))
                }
                newInstance.show(supportFragmentManager)
            }
        }
    }

}
