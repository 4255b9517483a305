/*
 * Shows the signed-in user's own profile screen and sends each tap to the matching screen, dialog
 * or external app. initEvent wires every view, builds the photo grid through initPhotoList, then
 * subscribes to the view model's userDetail and photos streams and asks for the first load. Data
 * flows from getMyUserDetail, pull-to-refresh and onResume into those LiveData streams and back
 * into the views through setPhoto and the observers. The shared isTouch flag lets only one
 * navigation through until onResume clears it. Picked media comes back through onActivityResult
 * and is handed to releasePhoto once uploaded.
 */
package com.quarolix.user.ui

import android.app.Activity.RESULT_OK
import android.content.ComponentName
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonArray
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.Constans
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.user.UploadPhoto
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ShareDialog2
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.R
import com.quarolix.user.ui.activity.BlackListActivity
import com.quarolix.user.ui.activity.EditProfileActivity
import com.quarolix.user.ui.activity.MyAttentionActivity
import com.quarolix.user.ui.activity.PhotoActivity
import com.quarolix.user.ui.activity.PhotoAlbumActivity
import com.quarolix.user.ui.activity.SendRedBagActivity
import com.quarolix.user.ui.activity.SettingsActivity
import com.quarolix.user.ui.dialog.MyEvaDialog
import com.quarolix.user.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.user_fragment_main.view.*
import java.util.ArrayList
import kotlin.math.min

class UserFragment : MvvmFragment<UserViewModel>() {
    override fun getViewModelClass(): Class<UserViewModel> {
        return UserViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_main
    }

    /**
     * Guard against double taps: most handlers return early while it is true and set it before
     * leaving. onResume resets it, so after a pushed screen closes the buttons work again.
     */
    var isTouch = false

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, requireView().toolbar)
        val toolbarBg = requireView().toolbar.background
        toolbarBg.alpha = 0
        // True unless the system night-mode bits say night. In night mode the header image is
        // cleared with resource 0 and the tint below uses white instead of black.
        val isLight = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
        requireView().top_bg.setImageResource(if (isLight) R.drawable.user_pic_bg else 0)
        requireView().scrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val alpha = min(scrollY, 255)
            requireView().toolbar.background.alpha = alpha
            var color = if (alpha < 50) -0x1 else ColorUtils.setAlphaComponent(if (isLight) Color.BLACK else Color.WHITE, alpha)
            val ct = ColorStateList.valueOf(color)
            requireView().btn7.imageTintList = ct
            requireView().btn9.imageTintList = ct
        }
        requireView().head.setOnClickListener {

            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            EditProfileActivity.start(it.context, mViewModel?.userDetail?.value)
        }
        requireView().nickname.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            EditProfileActivity.start(it.context, mViewModel?.userDetail?.value)
        }
        requireView().id_no.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            EditProfileActivity.start(it.context, mViewModel?.userDetail?.value)
        }
        requireView().playInfoRE.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            EditProfileActivity.start(it.context, mViewModel?.userDetail?.value)
        }
        // Looked up once here so the userDetail observers below can update these views on every
        // emission.
        val userTypeIv = mView.findViewById<ImageView>(R.id.userType)
        val realityFlag = mView.findViewById<TextView>(R.id.realityFlag) //认证
        val goddessFlag = mView.findViewById<TextView>(R.id.goddessFlag) //女神标签

        requireView().myAccount.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            HtmlActivity.start(it.context, 12)
        }
        requireView().invBanner.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            // With no share title, a web page opens instead. Otherwise a share dialog is shown
            // with null fields replaced by empty strings.
            val shareModel = mViewModel?.userDetail?.value?.shareModel
            if (shareModel?.title.isNullOrEmpty()) {
                HtmlActivity.start(it.context, 14)
            } else {
                shareModel?.let {
                    ShareDialog2.newInstance(shareModel.title ?: "", shareModel.desc
                        ?: "", shareModel.link ?: "")
                            .show(childFragmentManager)
                    // The dialog lives inside this fragment and does not pause it, so onResume
                    // would never clear the flag. It is reset here instead.
                    isTouch = false
                }
            }
        }
        requireView().redBag.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            SendRedBagActivity.start(it.context)
        }

        // 他人
        requireView().btn1.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            JumpUtil.jumpOtherFindActivity()
        }
        // 相册
        requireView().btn2.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            // The user id is read from nickname's tag and must parse as an Int. photo_lock falls
            // back to 0 while no detail has loaded.
            PhotoAlbumActivity.start(it.context, requireView().nickname.tag.toString().toInt(), mViewModel?.userDetail?.value?.photo_lock ?: 0)
        }
        requireView().btn2_1.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            PhotoAlbumActivity.start(it.context, requireView().nickname.tag.toString().toInt(), mViewModel?.userDetail?.value?.photo_lock ?: 0)
        }
        requireView().btn3_re.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            PhotoAlbumActivity.start(it.context, requireView().nickname.tag.toString().toInt(), mViewModel?.userDetail?.value?.photo_lock ?: 0)
        }

        requireView().follow.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            MyAttentionActivity.start(it.context)
        }

        requireView().nameList.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            BlackListActivity.start(it.context)
        }

        requireView().btn4.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            // The flag is checked here but never set, so this dialog can be opened again without
            // waiting for onResume.
            MyEvaDialog.newInstance().show(childFragmentManager)
        }




        requireView().btn7.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            var i = 0
            try {
                // Spreads users over the service accounts by uid modulo the list size. For
                // example, uid "1007" with 4 entries picks index 3. If the uid does not parse, the
                // exception is swallowed and index 0 is used.
                i = UserUtil.getUid().toInt() % Constans.system_Service.size
            } catch (e: Exception) {
            }
            var imUid = Constans.system_Service[i]
            JumpUtil.jumpChatActivity(userID = imUid, nickname = "天使的面具客服")
        }

        requireView().btn8.setOnClickListener {
            // Runs without the isTouch guard. It copies the stored contact to the clipboard, then
            // tries to launch the external app's launcher activity by explicit component. If that
            // app is missing, the start failure is caught and only the copy remains.
            if (!UserUtil.getWechat().isNullOrEmpty()) {
                ClipboardUtils.copyText(UserUtil.getWechat().toString())
                ToastUtils.showShort("复制陪玩微信成功")
                val intent = Intent(Intent.ACTION_VIEW)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                try {
                    intent.component = cmp
                    intent.action = Intent.ACTION_VIEW
                    it.context.startActivity(intent)
                } catch (ex: java.lang.Exception) {
                    // 没有安装微信
                }
            }
        }

        requireView().btn9.setOnClickListener { v ->
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            // Settings opens only once userDetail holds a value, because it needs the invite code.
            mViewModel?.let {
                it.userDetail?.value?.let { result ->
                    SettingsActivity.start(v.context, result.inv_code)
                }
            }
        }

        // Must run before the observers below, because setPhoto uses photoAdapter, which is
        // assigned at the end of initPhotoList.
        initPhotoList()

        requireView().myOrder.setOnClickListener {
            if (isTouch) {
                return@setOnClickListener
            }
            isTouch = true
            mActivity?.let {
                JumpUtil.jumpOrderListActivity(it)
            }
        }

        // Sets the user-type icon from is_rz: 1 gives num_fu2, anything else gives num_fu1. When
        // neither is_rz nor is_goddess is 1, the icon is cleared to 0 and both flag views keep
        // their previous visibility.
        mViewModel?.userDetail?.observe(this, Observer {
            val isReal: Int = it.is_rz
            val isGoddess: Int = it.is_goddess

            if (isReal == 1) { // 是否完成认
                userTypeIv.setImageResource(R.mipmap.num_fu2)
            } else {
                userTypeIv.setImageResource(R.mipmap.num_fu1)
            }

            // 如果没有一个认证，则不显示
            if (isReal == 1 || isGoddess == 1) {
                if (isReal == 1) {
                    realityFlag.visibility = View.VISIBLE
                } else {
                    realityFlag.visibility = View.GONE
                }

                if (isGoddess == 1) {
                    goddessFlag.visibility = View.VISIBLE
                } else {
                    goddessFlag.visibility = View.GONE
                }
            } else {
                userTypeIv.setImageResource(0)
            }
        })
        // Draws the profile (nickname, ID, badges, photos, counts) and keeps user_type in nickname's tag.
        mViewModel?.userDetail?.observe(this, UserFragmentInitEventObserver(this, userTypeIv, realityFlag, goddessFlag))
        // 观察照片更新
        mViewModel?.photos?.observe(this, Observer<UploadPhoto> {
            setPhoto(it.photo_num, it.photo_val)
        })

        // Queues the first profile fetch on the main thread behind the view work already pending,
        // rather than calling it during setup.
        mActivity?.window?.decorView?.post {
            mViewModel?.getMyUserDetail()
        }
    }

    /**
     * With a count of 0, the adapter shows an empty layout whose tap is forwarded to btn2, opening
     * the album. Otherwise it fills the grid. If the new list equals the current adapter data,
     * only each item's status is copied across and the grid is redrawn in place instead of being
     * replaced.
     */
    fun setPhoto(photoNum: Int, photos: ArrayList<Photo>) {
        if (photoNum == 0) {
            photoAdapter.setEmptyView(R.layout.user_my_photo_empty)
            photoAdapter.emptyLayout?.setOnClickListener {
                requireView().btn2.performClick()
            }
            photoAdapter.setNewData(photos)
        } else {
            // When the user has more than 4 photos but exactly 3 arrive, a placeholder with id "0"
            // and the more-photos drawable is appended. For example, photoNum 7 with 3 items shows
            // 4 cells, one full row of the 4-column grid. The item click handler routes id "0" to
            // the album.
            if (photoNum > 4 && photos.isNotEmpty() && photos.size == 3) {
                photos.add(Photo("0", UserUtil.getUid(), R.drawable.user_more_photo)) //用于占位显示图标
            }
            if (photos == photoAdapter.data) {
                photoAdapter.data.forEachIndexed { index, photo ->
                    photo.status = photos[index].status
                }
                photoAdapter.notifyDataSetChanged()
            } else {
                photoAdapter.setNewData(photos)
            }
        }
    }

    /**
     * Hides the whole group when num is 0. Otherwise it shows the group with the count formatted
     * in front of the json suffix.
     */
    fun setNumText(textView: TextView, json: String, num: Int, group: Group) {
        if (num == 0) {
            group.visibility = View.GONE
        } else {
            group.visibility = View.VISIBLE
            textView.text = String.format("已有%d%s", num, json)
        }
    }

    /**
     * Only valid after initPhotoList has run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var photoAdapter: BaseQuickAdapter<Photo, BaseViewHolder>
    private fun initPhotoList() {
        // Load-more is disabled, so pull-to-refresh is the only gesture, and it simply reloads the
        // full profile detail.
        requireView().refreshLayout.setEnableLoadMore(false)
        requireView().refreshLayout.setOnRefreshListener {
            mViewModel?.getMyUserDetail()
        }

        requireView().photoList.layoutManager = GridLayoutManager(mActivity, 4)
        val mAdapter = UserFragmentInitPhotoListAdapter(R.layout.base_item_photo)
        requireView().photoList.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as Photo
            // The id "0" item is the placeholder added by setPhoto, so it opens the album instead
            // of a single photo.
            if (data.id == "0") {
                PhotoAlbumActivity.start(view.context, requireView().nickname.tag.toString().toInt(), mViewModel?.userDetail?.value?.photo_lock ?: 0)
                return@setOnItemClickListener
            }

            // The adapter position is passed as the starting index, together with the user id from
            // nickname's tag.
            PhotoActivity.start(view.context, position, requireView().nickname.tag.toString().toInt())
        }

        photoAdapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // The profile is refetched only while a uid is stored, so a signed-out state makes no
        // request.
        if (UserUtil.getUid().isNotEmpty()) {
            mViewModel?.getMyUserDetail()
        }
        isTouch = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        // Only request code 188 is handled; results that are not RESULT_OK were already dropped
        // above.
        when (requestCode) {
            188 -> {
                data?.let {
                    val selectList = PictureSelector.obtainMultipleResult(it)
                    if (selectList.isNullOrEmpty())
                        return
                    // The media type is judged from the first selected item only: 2 if it is a
                    // video, 1 otherwise.
                    val type = if (PictureMimeType.isHasVideo(selectList[0].mimeType)) 2 else 1
                    val uploadProgressDialog = UploadProgressDialog.newInstance()
                    uploadProgressDialog.uploadImgUri(selectList)
                    // The callback's results are read in index order and their values collected
                    // into a JSON array. For example, two results become a two-element array
                    // string, which is passed to releasePhoto with the type chosen above.
                    uploadProgressDialog.setOnCallbackListener { idxUrl ->
                        val array = JsonArray();
                        for (index in 0 until idxUrl.size()) {
                            idxUrl.keyAt(index);
                            array.add(idxUrl.valueAt(index))
                        }
                        mViewModel?.releasePhoto(array.toString(), type)
                    }
                    uploadProgressDialog.show(childFragmentManager)
                }
            }
        }
    }
}
