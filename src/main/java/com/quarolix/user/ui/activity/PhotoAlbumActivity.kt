/*
 * Shows an album of photos and videos as a four-column grid and lets the user reorder, upload,
 * price and restrict its items. A single mode field, clickType, drives both the adapter and the
 * toolbar. In mode 0, taps open the viewer and a long-press drag sends the new order. Modes 1 and
 * 2 show checkboxes, so the user can choose which items get status 3 or status 2 and submit them
 * in one request. The list is fetched again in onResume and delivered through the photoListData
 * observer, which fills or refreshes the adapter. An upload runs from the gallery picker with
 * request code 188, through onActivityResult and the upload dialog, to releasePhoto.
 */
package com.quarolix.user.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.forEach
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.user.R
import com.quarolix.user.ui.dialog.UserSetSocialDialog
import com.quarolix.user.viewmodel.activity.PhotoAlbumViewModel
import kotlinx.android.synthetic.main.user_activity_photo_album.*

class PhotoAlbumActivity : MvvmActivity<PhotoAlbumViewModel>() {

    companion object {
        /**
         * Both extras are read back in initEventAndData. userType defaults to 1 there, so only 2
         * reveals the red-photo button. photoLock 1 shows the lock icon beside the title.
         */
        fun start(context: Context, userType: Int, photoLock: Int) {
            val intent = Intent(context, PhotoAlbumActivity::class.java)
            intent.putExtra("userType", userType)
            intent.putExtra("photoLock", photoLock)
            context.startActivity(intent)
        }
    }

    // Selection mode shared by the adapter and every button handler. 0 is normal browsing, 1 picks
    // items for status 3 (the fire button), and 2 picks items for status 2 (the red button).
    // Checkboxes are visible whenever it is not 0.
    var clickType = 0

    override fun getViewModelClass(): Class<PhotoAlbumViewModel> {
        return PhotoAlbumViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_activity_photo_album
    }

    // Holds the current price and the list of allowed prices. It stays null until the first fetch
    // returns, so the price-edit click does nothing before then.
    var socialPhotoBean: SocialPhotoBean? = null
    override fun initEventAndData() {
        mViewModel?.getSocialAndPhotoMoney(CallBack.Builder<SocialPhotoBean>({
            socialPhotoBean = it
            photoMoney.text = "${socialPhotoBean?.photo_money}金币"
        }))
        btnBack.setOnClickListener { finish() }
        if (intent.getIntExtra("userType", 1) == 2) btnRed.visibility = View.VISIBLE

        // Same lock drawable that the privacy dialog sets or clears later, so the title icon
        // reflects the value passed in at start.
        if (intent.getIntExtra("photoLock", 0) == 1) tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.me_album_lock, 0)

        recyclerView.layoutManager = GridLayoutManager(this, 4)
        val mAdapter = object : BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.base_item_photo_album), DraggableModule {
            // Partial rebind used by the mode buttons with the "check" payload. It only redraws
            // the checkbox and its checked state from the item, and leaves the image and badges
            // alone.
            override fun convert(helper: BaseViewHolder, item: Photo, payloads: List<Any>) {
                for (payload in payloads) {
                    if (payload == "check") {
                        helper.setVisible(R.id.checkbox, clickType != 0)
                        val checkbox = helper.getView<CheckBox>(R.id.checkbox)
                        checkbox.isChecked = item.isChecked
                        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                            item.isChecked = isChecked
                        }
                    }
                }
                super.convert(helper, item, payloads)
            }

            // Full bind. type 2 marks a video and shows the play overlay. Status 2 and 3 get their
            // own badge drawables, and any other status hides the badge.
            override fun convert(helper: BaseViewHolder, item: Photo) {
                GlideUtils.loadPhoto(helper.getView(R.id.photoImg), item.photo_img, 1)
                helper.setVisible(R.id.btnPlay, item.type == 2)

                val status = helper.getView<ImageView>(R.id.status)
                when (item.status) {
                    2 -> {
                        status.visibility = View.VISIBLE
                        status.setImageResource(R.drawable.base_bg_photo_red)
                    }
                    3 -> {
                        status.visibility = View.VISIBLE
                        status.setImageResource(R.drawable.base_bg_photo_fire)
                    }
                    else -> status.visibility = View.INVISIBLE
                }

                val tv = helper.getView<TextView>(R.id.tv_self)
                // Label chosen from is_self. -1 hides it, and 0, 1 and 2 each set their own text
                // and tint.
                when (item.is_self) {
                    -1 -> {
                        tv.visibility = View.INVISIBLE
                    }
                    0 -> {
                        tv.visibility = View.VISIBLE
                        tv.text = "女神"
                        tv.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4cbf8f"))
                    }
                    1 -> {
                        tv.visibility = View.VISIBLE
                        tv.text = "认证"
                        tv.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4cbf8f"))
                    }
                    2 -> {
                        tv.visibility = View.VISIBLE
                        tv.text = "本人"
                        tv.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#877a98"))
                    }
                }
                helper.setVisible(R.id.checkbox, clickType != 0)
                val checkbox = helper.getView<CheckBox>(R.id.checkbox)
                // The listener is cleared before isChecked is set, so a recycled row's old
                // listener cannot write this item's state into the previous item.
                checkbox.setOnCheckedChangeListener(null)
                checkbox.isChecked = item.isChecked
                checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    item.isChecked = isChecked
                }
            }
        }
        recyclerView.adapter = mAdapter
        // Drag starts on long press. The library reorders mAdapter.data itself, so by
        // onItemDragEnd the list already holds the new order.
        mAdapter.draggableModule?.isDragEnabled = true
        mAdapter.draggableModule?.isDragOnLongPressEnabled = true
        mAdapter.draggableModule?.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            }

            // Sends every item with a 1-based position in the current order. For example, dragging
            // the third of three photos to the front sends it with sorts 1 and the other two with
            // 2 and 3.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                val photoArr = JsonArray()
                for ((i, photo) in mAdapter.data.withIndex()) {
                    val photoObj = JsonObject()
                    photoObj.addProperty("id", photo.id)
                    photoObj.addProperty("sorts", i + 1)
                    photoArr.add(photoObj)
                }
                mViewModel.sort(photoArr.toString())
            }
        })
        // In a selection mode a tap clicks the checkbox, which fires its listener and updates
        // item.isChecked, so a tap and a direct check act the same.
        mAdapter.setOnItemClickListener { _, view, position ->
            if (clickType == 0) {
                PhotoActivity.start(view.context, position, intent.getIntExtra("userType", 1))
            } else view.findViewById<CheckBox>(R.id.checkbox).performClick()
        }

        // The local user record picks the warning text, with sex 2 getting the privacy hint.
        // Permissions are requested only after the dialog callback. The picker result comes back
        // with request code 188, handled in onActivityResult.
        btnUpPhoto.setOnClickListener {
            val user = XDatabase.getAppDataBase(this)?.userDao()?.one()
            ChoiceHeadDialog.newInstance(0, if (user?.sex == 2)
                "可设置相册权限禁止用户直接查看(我的-我的相册-设置相册权限)"
            else "请勿上传裸露低俗的照片，严重者将作封号处理").setOnCallbackListener {
                PermissionHelper.requestCameraAndStorage({
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofAll())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                            .isOriginalImageControl(true)
                            .queryMaxFileSize(24f)
                            .isCompress(true)
                            .forResult(188)
                })
            }.show(supportFragmentManager)

        }
        // Entering fire mode pre-checks the items that already have status 3. It refreshes only
        // the checkboxes through the "check" payload. The submit and cancel swap runs only when
        // coming from mode 0, because switching from mode 2 already shows those buttons.
        btnFire.setOnClickListener {
            if (clickType == 1) return@setOnClickListener
            for ((i, photo) in mAdapter.data.withIndex()) {
                // clickType is still the old value here. Because the "check" rebind reads
                // clickType, the checkbox visibility is applied from the current mode value while
                // the rebind is pending.
                photo.isChecked = photo.status == 3
                mAdapter.notifyItemChanged(i, "check")
            }

            tvHint.text = "勾选照片/视频后，确认开启闪照保护，异性阅览你的照片2秒自动消失"
            if (clickType == 0) {
                btnSubmit.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE
                btnBack.visibility = View.INVISIBLE
                btnSet.visibility = View.INVISIBLE
            }
            clickType = 1
            btnFire.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.colorAccent))
            btnFire.setTextColor(Color.WHITE)
            btnRed.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.white))
            btnRed.setTextColor(SkinManager.getInstance().getColor(R.color.text_black2))
            // The price rows apply only to red photos, so they are hidden in fire mode and shown
            // in red mode.
            goldLinear1.visibility = View.GONE
            goldLinear2.visibility = View.GONE
        }
        // Mirror of the fire handler for status 2. The existing status-2 items start checked.
        btnRed.setOnClickListener {
            if (clickType == 2) return@setOnClickListener
            for ((i, photo) in mAdapter.data.withIndex()) {
                photo.isChecked = photo.status == 2
                mAdapter.notifyItemChanged(i, "check")
            }
            tvHint.text = "设置红包照片/视频后，用户必须付费才能查看"
            if (clickType == 0) {
                btnSubmit.visibility = View.VISIBLE
                btnSet.visibility = View.INVISIBLE
                btnCancel.visibility = View.VISIBLE
                btnBack.visibility = View.INVISIBLE
            }
            clickType = 2
            btnRed.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.colorAccent))
            btnRed.setTextColor(Color.WHITE)
            btnFire.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.white))
            btnFire.setTextColor(SkinManager.getInstance().getColor(R.color.text_black2))
            goldLinear1.visibility = View.VISIBLE
            goldLinear2.visibility = View.VISIBLE
        }

        // Resets the tint of whichever mode button was active. The else branch covers mode 1. A
        // full notifyDataSetChanged reruns the full bind, which hides every checkbox now that
        // clickType is 0. The isChecked flags stay on the items until a mode button sets them
        // again.
        btnCancel.setOnClickListener {
            if (clickType == 2) {
                btnRed.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.white))
                btnRed.setTextColor(SkinManager.getInstance().getColor(R.color.text_black2))
            } else {
                btnFire.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.white))
                btnFire.setTextColor(SkinManager.getInstance().getColor(R.color.text_black2))
            }
            clickType = 0
            btnSubmit.visibility = View.INVISIBLE
            btnCancel.visibility = View.INVISIBLE
            btnBack.visibility = View.VISIBLE
            val user = XDatabase.getAppDataBase(this)?.userDao()?.one()
            // Matches the startup check: users with sex 1 never see the privacy button.
            if (user?.sex != 1) {
                btnSet.visibility = View.VISIBLE
            }
            tvHint.text = "长按拖动可对相册排序"
            mAdapter.notifyDataSetChanged()
            goldLinear1.visibility = View.GONE
            goldLinear2.visibility = View.GONE
        }
        // Sends a status for every item, not only the changed ones. For example, in mode 2 a
        // checked item sends 2, an unchecked item with status 2 sends 1, and an unchecked item
        // with status 3 keeps 3. The loading indicator is hidden only in the photoListData
        // observer.
        btnSubmit.setOnClickListener {
            showLoading()
            val photoArr = JsonArray()
            for (photo in mAdapter.data) {
                val photoObj = JsonObject()
                photoObj.addProperty("id", photo.id)
                val statusType = if (clickType == 2) 2 else 3
                // Unchecked photos that carried the current mode's status fall back to the normal status 1
                if (photo.isChecked) photoObj.addProperty("status", statusType)
                else photoObj.addProperty("status", when (photo.status) {
                    statusType -> 1
                    else -> photo.status
                })
                photoArr.add(photoObj)
            }
            mViewModel.setStatus(photoArr.toString())
            // Leaves selection mode through the cancel handler, so the buttons, tints and hint
            // return to normal.
            btnCancel.performClick()
            goldLinear1.visibility = View.GONE
            goldLinear2.visibility = View.GONE
        }
        val isMan = XDatabase.getAppDataBase(this)?.userDao()?.one()?.sex == 1
        if (isMan) btnSet.visibility = View.INVISIBLE
        btnSet.setOnClickListener {
            // The choice1 button maps to privacy "0", which clears the title lock icon. choice2
            // maps to "1", which shows it. The icon changes only in the success callback.
            ChoiceDialog.newInstance("允许所有人查看你的相册", "申请通过后查看相册#异性发送申请照片且经过我的同意后才能查看我的相册")
                    .setOnClickListener {
                        when (it.id) {
                            R.id.choice1 -> {
                                mViewModel.setPrivacy("0", CallBack.Builder<Any>({
                                    tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                    ToastUtils.showShort("修改成功")
                                }))
                            }
                            R.id.choice2 -> {
                                mViewModel.setPrivacy("1", CallBack.Builder<Any>({
                                    tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.me_album_lock, 0)
                                    ToastUtils.showShort("修改成功")
                                }))
                            }
                        }
                    }.show(supportFragmentManager)
        }
        showLoading()
        // Each emission from getPhoto, which runs on every onResume, lands here.
        mViewModel.photoListData.observe(this, Observer<ArrayList<Photo>> {
            hideLoading()

            // The empty layout acts as a second upload button, with the same dialog, permission
            // request and request code 188 as btnUpPhoto.
            fun getEmptyView() {
                mAdapter.setEmptyView(R.layout.user_my_photo_empty)
                mAdapter.emptyLayout?.setOnClickListener {
                    val user = XDatabase.getAppDataBase(this)?.userDao()?.one()
                    ChoiceHeadDialog.newInstance(0, if (user?.sex == 2)
                        "可设置相册权限禁止用户直接查看(我的-我的相册-设置相册权限)"
                    else "请勿上传裸露低俗的照片，严重者将作封号处理").setOnCallbackListener {
                        PermissionHelper.requestCameraAndStorage({
                            PictureSelector.create(this)
                                    .openGallery(PictureMimeType.ofAll())
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                                    .isOriginalImageControl(true)
                                    .queryMaxFileSize(24f)
                                    .isCompress(true)
                                    .forResult(188)
                        })
                    }.show(supportFragmentManager)
                }
            }
            if (it.size == 0) getEmptyView()
            // When the emitted list equals the current data, the statuses are copied item by item
            // and the rows are redrawn, without a setNewData call. Any other list replaces the
            // adapter data.
            if (it == mAdapter.data) {
                for ((i, photo) in mAdapter.data.withIndex()) {
                    photo.status = it[i].status
                }
                mAdapter.notifyDataSetChanged()
            } else mAdapter.setNewData(it)
        })
        // Posted to the main thread queue, so it runs after the rest of this setup has finished.
        window.decorView.post { HookViewClickUtil.hookAdapter(mAdapter) }
        updatePhotoGold.setOnClickListener {
            socialPhotoBean?.let { bean ->
                UserSetSocialDialog.newInstancePhoto(bean.photo_money, bean.photo_money_list).setOnCallbackListener {
                    updateCallBack(it)
                }.show(supportFragmentManager)
            }
        }
    }

    // The server answers "1" on success. Only then are the cached bean and the price label
    // updated, so a failure leaves the old price showing.
    fun updateCallBack(money: Int) {
        mViewModel?.updateSocialAndPhotoMoney(money.toString(), CallBack.Builder<String>({
            SnackbarUtils.dismiss()
            if (it == "1") {
                socialPhotoBean?.photo_money = money
                photoMoney.text = "${money}金币"
                ToastUtil.toastShortMessage("修改成功")
            } else ToastUtil.toastShortMessage("修改失败")
        }))
    }


    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including after the viewer and after an upload
        // dialog. This keeps the grid in step with the server.
        mViewModel.getPhoto()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 188 && data != null) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first picked item decides the type. If it is a video, the whole batch is
            // released as type 2, otherwise as type 1.
            val photoType = if (PictureMimeType.isHasVideo(selectList[0].mimeType)){
                2
            }else{
                1
            }
            UploadProgressDialog.newInstance().apply {
                uploadImgUri(selectList)
                // The callback gives a sparse array of uploaded URLs. Its values are added in key
                // order to one JSON array, which is sent as a single release call.
                setOnCallbackListener { files ->
                    val filesArr = JsonArray()
                    files.forEach { _, url ->
                        filesArr.add(url)
                    }
                    mViewModel.releasePhoto(filesArr.toString(),photoType)
                }
            }.show(supportFragmentManager)
        }
    }

}
