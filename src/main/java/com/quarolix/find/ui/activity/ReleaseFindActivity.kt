/*
 * Lets the user compose and publish a post made of text plus, optionally, media chosen with
 * PictureSelector, which is images or at most one video. The picked media is kept in
 * selectedPathIds, dtType and ratio, and imageLayout draws it using the shared click listener.
 * Publishing first rejects sensitive words, then waits for canReleaseFindAsync to succeed. With
 * media, an upload dialog runs first and its results become a JSON array for releaseFind;
 * text-only posts call releaseFind directly. Drafts are saved to the "findDraft" preferences on
 * back press, restored in initEventAndData, and cleared after a successful post or a discard.
 */
package com.quarolix.find.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.XUtils
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.find.R
import com.quarolix.find.viewmodel.activity.ReleaseFindViewModel
import kotlinx.android.synthetic.main.find_activity_release_find.*

class ReleaseFindActivity : MvvmActivity<ReleaseFindViewModel>() {
    // Current media in display order; delete buttons carry positions in this list as their tags.
    // It is replaced outright when a draft is restored.
    private var selectedPathIds: ArrayList<LocalMedia> = ArrayList()
    // 0 means no media, 1 images, 2 video (set in onActivityResult); uploadImg treats it as a
    // video flag when it equals 2.
    private var dtType = 0
    override fun getLayout(): Int {
        return R.layout.find_activity_release_find
    }

    override fun getViewModelClass(): Class<ReleaseFindViewModel> {
        return ReleaseFindViewModel::class.java
    }

    // Width divided by height of the last picked item, for example 1080x1920 gives 0.5625; sent
    // unchanged to release.
    private var ratio = 0f
    // Shared with imageLayout: a view with id btnDelete removes the item whose index is in its
    // tag, and any other view opens the picker.
    private val listener = View.OnClickListener { v ->
        if (v.id == R.id.btnDelete) {
            val index = v.tag.toString().toInt()
            removeImage(index)
        } else {
            // The picker opens only after camera and storage permission is granted, with the
            // current selection pre-checked; its result returns under request code 188.
            PermissionHelper.requestCameraAndStorage(listener = {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isOriginalImageControl(true)
                    .maxVideoSelectNum(1)
                    .selectionData(selectedPathIds)
                    .queryMaxFileSize(24f)
                    .theme(R.style.picture_WeChat_style)
                    .isCompress(true)
                    .cutOutQuality(90)
                    .minimumCompressSize(100)
                    .forResult(188)
            })
        }
    }

    // Redraws after removal, then resets type and ratio once nothing is left, so the next pick
    // starts from no media.
    fun removeImage(index: Int) {
        selectedPathIds.removeAt(index)
        imageLayout.setImageUrls(
            selectedPathIds,
            dtType,
            listener
        )
        if (selectedPathIds.isEmpty()) {
            dtType = 0
            ratio = 0f
        }
    }

    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        btnReleaseFind.setOnClickListener { view ->
            //包含敏感词弹出提示拦截发布
            if (!textEdit.text.isNullOrEmpty() && XUtils.checkSensitiveWords(textEdit.text.toString())) {
                ToastUtils.showShort("包含敏感词,请重新输入")
                return@setOnClickListener
            }
            if (selectedPathIds.isNotEmpty()) {
                // Disabled to block repeat taps; the failure callbacks re-enable it, and so does
                // the success dialog's dismissal.
                view.isEnabled = false
                showLoading()
                mViewModel.canReleaseFindAsync(CallBack.Builder({
                    hideLoading()
                    val dialog = UploadProgressDialog.newInstance()
                    dialog.uploadImg(selectedPathIds, dtType == 2)
                    dialog.setOnCallbackListener {
                        val jsonArray = JsonArray()
                        // The upload result exposes size() and valueAt(), and its values are
                        // copied into the array in index order.
                        for (index in 0 until it.size()) {
                            jsonArray.add(it.valueAt(index))
                        }
                        releaseFind(jsonArray.toString())
                    }
                    dialog.show(supportFragmentManager)
                }, {
                    hideLoading()
                    view.isEnabled = true
                }))
            } else {
                // Text-only path; the loading indicator stays up because releaseFind shows it
                // again and hides it in its own callbacks.
                if (textEdit.text?.isNotEmpty() == true) {
                    view.isEnabled = false
                    showLoading()
                    mViewModel.canReleaseFindAsync(CallBack.Builder({
                        releaseFind()
                    }, {
                        hideLoading()
                        view.isEnabled = true
                    }))
                } else {
                    ToastUtils.showShort("内容为空！")
                }
            }

        }
        // 是否可以发布动态
        mViewModel.canReleaseFindAsync(CallBack.Builder({}))
        //草稿
        val findDraft = SPUtils.getInstance("findDraft")
        // The draft uses three keys: findDraft1 holds the media list as JSON, findDraftType the
        // type, and findDraft2 the text.
        val imgObjJson = findDraft.getString("findDraft1")
        if (!imgObjJson.isNullOrEmpty()) {
            selectedPathIds =
                Gson().fromJson(imgObjJson, object : TypeToken<ArrayList<LocalMedia>>() {}.type)
            dtType = findDraft.getInt("findDraftType")
            imageLayout.setImageUrls(
                selectedPathIds,
                dtType,
                listener
            )
        } else {
            // With no draft media, the layout is drawn empty with type 1.
            imageLayout.setImageUrls(null, 1, listener)
        }
        textEdit.setText(findDraft.getString("findDraft2"))
    }

    // A null img becomes an empty string. The comment flag is 1 when its switch is checked, while
    // the sex value is inverted, giving 0 when checked.
    fun releaseFind(img: String? = "") {
        showLoading()
        mViewModel.release(
            textEdit.text.toString(),
            if (commentSwitch.isChecked) 1 else 0,
            if (sexSwitch.isChecked) 0 else 1,
            img ?: "",
            0,
            dtType,
            ratio,
            CallBack.Builder<Any>({ t ->
                hideLoading()
                // Posting succeeded, so the stored draft is cleared and the next open starts
                // blank.
                SPUtils.getInstance("findDraft").clear()
                textEdit.text?.clear()
                DialogUtil.showAlertDialog(this, "提示", "动态发布成功!", dismissListener =
                DialogInterface.OnDismissListener {
                    btnReleaseFind.isEnabled = true
                    // The caller receives RESULT_OK with isRelease=true once the success dialog is
                    // dismissed.
                    val intent = Intent()
                    intent.putExtra("isRelease", true)
                    setResult(RESULT_OK, intent)
                    finish()
                    finish()
                })
            }, {
                hideLoading()
                btnReleaseFind.isEnabled = true
            })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker request is handled, and a cancelled pick leaves the selection unchanged.
        if (resultCode == RESULT_OK && requestCode == 188 && data != null) {
            val list = PictureSelector.obtainMultipleResult(data)
            // The picker already received the old selection and returns the full new set, so the
            // list is replaced rather than appended to.
            selectedPathIds.clear()
            for (item in list) {
                selectedPathIds.add(item)
                // Set per item, so the last item decides both type and ratio.
                dtType = if (PictureMimeType.isHasVideo(item.mimeType)) {
                    2;
                } else {
                    1;
                }
                ratio = (item.width.toFloat() / item.height.toFloat())
            }
            imageLayout.setImageUrls(
                selectedPathIds,
                dtType,
                listener
            )
        }
    }

    override fun onBackPressed() {
        // Offers to keep a draft only when there is media or text; otherwise any old draft is
        // cleared.
        if (selectedPathIds.isNotEmpty() || !textEdit.text.isNullOrEmpty()) {
            DialogUtil.showAlertDialog(
                this,
                "提示",
                "将此次编辑保留？",
                "保留",
                "不保留",
                listener = DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        //草稿
                        val findDraft = SPUtils.getInstance("findDraft")
                        // The type is always saved, but media and text are written only when they
                        // are non-empty, and removed otherwise.
                        findDraft.put("findDraftType", dtType)
                        if (selectedPathIds.isNotEmpty()) {
                            findDraft.put("findDraft1", Gson().toJson(selectedPathIds))
                        } else {
                            findDraft.remove("findDraft1")
                        }
                        if (!textEdit.text.isNullOrEmpty()) {
                            findDraft.put("findDraft2", textEdit.text.toString())
                        } else {
                            findDraft.remove("findDraft2")
                        }
                    } else {
                        // Choosing not to keep wipes the whole draft store before leaving.
                        SPUtils.getInstance("findDraft").clear()
                    }
                    super.onBackPressed()
                }
            )
        } else {
            SPUtils.getInstance("findDraft").clear()
            super.onBackPressed()
        }
    }
}
