/*
 * Lets a user report an order by toggling any of ten reason labels, adding up to three pictures
 * and a description, then submitting through OrderReportViewModel. start() packs the extras that
 * initEventAndData reads back. Submitting either sends the report at once or first uploads the
 * pictures through UploadProgressDialog and sends the returned ids. Picked media lives in
 * selectedPathIds: the picker result at request code 188 fills it and the delete buttons shrink
 * it, and each change redraws SelectedImageLayout. Pressing back either clears the "findDraft"
 * preferences or offers to save the current input there as a draft.
 */
package com.quarolix.order.report

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.base.widget.ImageLayout.SelectedImageLayout
import com.quarolix.order.R

class OrderReportActivity : MvvmActivity<OrderReportViewModel>() {

    companion object {
        fun start(context: Context, orderId: String, nickname: String, reportType: Int) {
            val intent = Intent(context, OrderReportActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("nickname", nickname)
            // read back with getStringExtra in initEventAndData
            intent.putExtra("reportType", reportType.toString())
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<OrderReportViewModel> = OrderReportViewModel::class.java

    override fun getLayout(): Int = R.layout.order_activity_report

    /**
     * Is 1 for pictures and 2 when the last picked item is a video; it is passed to the image
     * layout and saved with a draft.
     */
    private var dtType = 0
    /**
     * Width over height of the last picked item, e.g. 1080x1920 gives 0.5625.
     */
    private var ratio: Float = 0f
    /**
     * Holds the ten reason labels in layout order; each label's selected flag is the only record
     * of which reasons are chosen.
     */
    var reportArray = arrayListOf<TextView>()
    /**
     * Current picked media; it is also passed to the picker as the preselection, so a new pick
     * starts from it.
     */
    internal var selectedPathIds: ArrayList<LocalMedia> = ArrayList()

    /**
     * Window setup runs before super.onCreate because requestFeature must come before any content
     * view is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            val explode = Explode()
            window.enterTransition = explode
            window.exitTransition = explode
            window.reenterTransition = explode
            window.returnTransition = explode
        }
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
    }

    override fun initEventAndData() {
        // Missing extras fall back to an empty string, except nickname, which may be null and goes
        // straight into the toolbar title.
        val orderId = intent.getStringExtra("orderId") ?: ""
        val nickname = intent.getStringExtra("nickname")
        val reportType = intent.getStringExtra("reportType") ?: ""
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Toolbar>(R.id.toolbar).title = nickname

        // The image layout is capped at three and starts empty with type 1; the shared listener
        // handles both its add and delete clicks.
        findViewById<SelectedImageLayout>(R.id.imageLayout).setmMaxSize(3)
        findViewById<SelectedImageLayout>(R.id.imageLayout).setImageUrls(null, 1, listener = listener)
        reportArray.add(findViewById(R.id.report1))
        reportArray.add(findViewById(R.id.report2))
        reportArray.add(findViewById(R.id.report3))
        reportArray.add(findViewById(R.id.report4))
        reportArray.add(findViewById(R.id.report5))
        reportArray.add(findViewById(R.id.report6))
        reportArray.add(findViewById(R.id.report7))
        reportArray.add(findViewById(R.id.report8))
        reportArray.add(findViewById(R.id.report9))
        reportArray.add(findViewById(R.id.report10))
        // Each click only flips that label's selected flag, so any number of reasons can be
        // chosen.
        for (i in 1..reportArray.size) {
            reportArray[i - 1].setOnClickListener {
                it.isSelected = !it.isSelected
            }
        }

        findViewById<MaterialButton>(R.id.btnReportSubmit).setOnClickListener {
            val reportStr: String = getReportString()
            // An empty string means no label is selected.
            if (reportStr == "") {
                ToastUtils.showLong("请选择举报内容!")
                return@setOnClickListener
            }
            val infoStr: String = findViewById<AppCompatEditText>(R.id.textEdit).text.toString()
            // With no pictures the report goes out with null image ids and the screen closes
            // without waiting for a reply.
            if (selectedPathIds.size == 0) {
                releaseReport(orderId, null, reportStr, infoStr, reportType)
                finish()
            } else {
                val uploadImgDialog = UploadProgressDialog.newInstance()
                uploadImgDialog.uploadReportImg(selectedPathIds)
                // The upload callback's values are joined in index order with a trailing comma,
                // e.g. ids 7 and 9 give "7,9,".
                uploadImgDialog.setOnCallbackListener {
                    val idBuilder: StringBuilder = StringBuilder()
                    for (i in 0 until it.size()) {
                        it.keyAt(i)
                        idBuilder.append(it.valueAt(i)).append(",")
                    }
                    releaseReport(orderId, idBuilder.toString(), reportStr, infoStr, reportType)
                    finish()
                }
                uploadImgDialog.show(supportFragmentManager)
            }
        }
    }

    /**
     * The view model takes reports before imgs, the reverse of this method's order; the "" default
     * applies only when imgs is omitted.
     */
    internal fun releaseReport(orderId: String, imgs: String? = "", reports: String, info: String, reportType: String) {
        mViewModel.sendReportOrderAsync(orderId, reports, imgs, info, reportType)
    }

    /**
     * Joins the text of the selected labels in layout order, separated by commas with no trailing
     * comma, e.g. labels 2 and 5 give "text2,text5"; it returns "" when none is selected.
     */
    internal fun getReportString(): String {
        var reportStr = ""
        for (i in 1..reportArray.size) {
            val tv = reportArray[i - 1]
            if (tv.isSelected) {
                if (reportStr != "") {
                    reportStr += "," + tv.text
                } else {
                    reportStr += tv.text
                }
            }
        }
        return reportStr
    }

    /**
     * Delete buttons carry their picture index in the view tag; any other click opens the picker
     * once the permissions are granted.
     */
    private val listener = View.OnClickListener { v: View ->
        val id = v.id
        if (id == R.id.btnDelete) {
            val index: Int = v.tag.toString().toInt()
            removeImage(index)
        } else {
            // The picker allows up to three items, starts from the current selection, applies a
            // 24F size limit, compresses, and returns under code 188, which onActivityResult
            // checks.
            PermissionHelper.requestCameraAndStorage(listener = {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .maxSelectNum(3)
                    .isOriginalImageControl(true)
                    .selectionData(selectedPathIds)
                    .queryMaxFileSize(24F)
                    .isCompress(true)
                    .forResult(188)
            })
        }
    }

    /**
     * The index comes from a delete button's tag; the layout is redrawn with type 1 whatever
     * dtType holds.
     */
    internal fun removeImage(index: Int) {
        selectedPathIds.removeAt(index)
        findViewById<SelectedImageLayout>(R.id.imageLayout).setImageUrls(selectedPathIds, 1, listener = listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for code 188 that carries data is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 188 && data != null) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            // The pick replaces the list rather than adding to it; dtType and ratio are
            // overwritten on each item, so they end up describing the last item.
            selectedPathIds.clear()
            selectList.forEach {
                selectedPathIds.add(it)
                dtType = if (PictureMimeType.isHasVideo(it.mimeType)) 2 else 1
                ratio = (it.width.toFloat() / it.height)
            }
            findViewById<SelectedImageLayout>(R.id.imageLayout).setImageUrls(selectedPathIds, dtType, listener = listener)
        }
    }

    /**
     * With no media and no text there is nothing to keep, so the draft store is cleared and the
     * screen closes.
     */
    override fun onBackPressed() {
        if (selectedPathIds.isEmpty() && findViewById<AppCompatEditText>(R.id.textEdit).text.isNullOrEmpty()) {
            SPUtils.getInstance("findDraft").clear()
            super.onBackPressed()
            return
        }

        // Choosing to keep saves the type and, if present, the media as JSON and the text; the
        // other button clears the store. Both branches then call super.onBackPressed so this
        // prompt is not shown again.
        DialogUtil.showAlertDialog(this, "提示", "将此次编辑保留？", "保留", "不保留", listener = DialogInterface.OnClickListener { dialogInterface, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val sp = SPUtils.getInstance("findDraft")
                    sp.put("findDraftType", dtType)
                    if (!selectedPathIds.isEmpty()) {
                        sp.put("findDraft1", Gson().toJson(selectedPathIds))
                    }
                    if (!findViewById<AppCompatEditText>(R.id.textEdit).text.isNullOrEmpty()) {
                        sp.put("findDraft2", findViewById<AppCompatEditText>(R.id.textEdit).text.toString())
                    }
                    super@OrderReportActivity.onBackPressed()
                }

                else -> {
                    SPUtils.getInstance("findDraft").clear()
                    super@OrderReportActivity.onBackPressed()
                }
            }
        })
    }

}
