/*
 * Collects a registering user's profile (avatar, nickname, city, birth date, height, weight, job
 * and salary) into the UserProfileBean passed in through the intent, then submits it.
 * initEventAndData reads the bean, stores the token and skin, and wires each field's picker to
 * write into the bean and recompute the submit button's state through checkData. The avatar goes
 * from a permission request to ChoiceHeadDialog, then PictureSelector with request 188, then
 * onActivityResult, then uploadImg, which sets header and isUpload. Submitting needs a finished
 * upload and a nickname that passes the sensitive-word check. It then runs registerJMessage, which
 * registers, logs into IM and opens MainActivity only when IM login returns code 0.
 */
package com.quarolix.www.com.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.umeng.analytics.MobclickAgent
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.user.ui.dialog.NumberPickerDialog
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.DatePicker
import kotlinx.android.synthetic.main.app_fragment_register_step_pay_info.*
import java.io.File
import java.util.Calendar
import java.util.HashMap

class RegisterStepInfo : MvvmActivity<HeadAndNameViewModel>() {

    /**
     * Read from the "registerBean" extra in initEventAndData. Every picker callback writes one
     * field into it, and registerJMessage submits it, so it must not be touched before
     * initEventAndData runs.
     */
    lateinit var userProfileBean: UserProfileBean
    /**
     * Becomes true only when the upload callback returns a non-empty first URL. It is reset to
     * false on every new pick, so the submit check rejects an image whose upload has not yet
     * finished.
     */
    private var isUpload = false
    /**
     * The local file of the last cropped pick; being non-null alone does not mean the file was
     * uploaded.
     */
    private var headerFile: File? = null

    companion object {
        /**
         * The extra key must match the one read in initEventAndData.
         */
        fun start(context: Context, registerBean: UserProfileBean) {
            val intent = Intent(context, RegisterStepInfo::class.java)
            intent.putExtra("registerBean", registerBean)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.app_fragment_register_step_pay_info
    }

    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    /**
     * Copied from the bean on init. A value of 1 selects the sex1 string arrays and the first set
     * of picker numbers; any other value takes the second branch everywhere.
     */
    var userSex = 1
    override fun initEventAndData() {
        // The cast throws if the extra is missing, so this screen can only be opened through
        // start.
        userProfileBean = intent.getParcelableExtra<UserProfileBean>("registerBean") as UserProfileBean
        userSex = userProfileBean.sex
        UserUtil.setToken(userProfileBean.access_token)
        UserUtil.setSkin(userProfileBean.sex)
        initHeader()
        // The button starts disabled and is re-enabled only through checkData. checkData ignores
        // the avatar, which the click handler checks instead.
        btn_sure_success.isEnabled = false
        val purpose: Array<String> = resources.getStringArray(R.array.user_purpose)
        val sex = if (userProfileBean.sex == 1) R.array.user_object_sex1 else R.array.user_object_sex2
        val stringArray: Array<String> = resources.getStringArray(sex)
        // No picker on this screen sets purpose or object, so they default to the first entry of
        // each array.
        userProfileBean.about_purpose = purpose[0]
        userProfileBean.about_object = stringArray[0]

        btn_sure_success.setOnClickListener {
            // This requires a picked file whose upload has finished. The upload runs on its own in
            // uploadImg, and header is set only when it returns a non-empty URL.
            if (headerFile == null || !isUpload) {
                ToastUtils.showShort("请上传头像")
                return@setOnClickListener
            }

            // Newlines are stripped and the ends trimmed only for the check. The bean keeps the
            // raw text set by the text watcher.
            val nickName = text_nickname?.text.toString().replace("\n", "").trim()
            if (XUtils.checkSensitiveWords(nickName)) {
                ToastUtils.showShort("包含敏感词,请重新输入")
                return@setOnClickListener
            }

            registerJMessage()
        }
        // On errorCode 0 the city becomes the address and the location is also kept in
        // BaseApplication.locationArea. On failure the address stays unset, so the button stays
        // disabled until a city is chosen through the address picker.
        PermissionHelper.requestLocation(listener = {
            BaseApplication.instance.StartLocation(AMapLocationListener {
                if (it.errorCode == 0) {
                    BaseApplication.locationArea = it
                    text_city.text = it.city
                    userProfileBean.address = it.city
                    btn_sure_success.isEnabled = checkData()
                    text_city.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                } else {
                    text_city.text = "点击选择你的位置"
                    ToastUtils.showShort("定位失败！，错误原因：" + it.errorInfo)
                }
            })
            text_city.text = "定位中···"
        })

        //地址选择
        text_city.setOnClickListener {
            // Only the city's areaName is stored; county is ignored, and a null province leaves
            // everything unchanged.
            mViewModel?.showAddressPicker(this, "北京",
                "北京", AddressPicker.OnAddressPickListener { province, city, county ->
                    if (province != null) {
                        userProfileBean.address = city.areaName
                        text_city.text = city.areaName
                        btn_sure_success.isEnabled = checkData()
                        text_city.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                    }
                })
        }

        // Today's date is captured once, when the screen initialises, not on each click.
        val c = Calendar.getInstance()
        val startYear = c[Calendar.YEAR]
        val startMonth = c[Calendar.MONTH]
        val startDay = c[Calendar.DAY_OF_MONTH]
        text_bir.setOnClickListener {
            val picker = DatePicker(this)
            // Calendar.MONTH is zero-based, hence the +1. For example, if today is day 10 of month
            // index 4 in year Y, the allowed range runs from Y-45/5/10 to Y-18/5/10, so the user
            // is 18 to 45 years old, and the picker opens on Y-30/1/1.
            picker.setRangeStart(startYear - 45, startMonth + 1, startDay)
            picker.setRangeEnd(startYear - 18, startMonth + 1, startDay)
            picker.setSelectedItem(startYear - 30, 1, 1)
            picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {

                override fun onDatePicked(year: String, month: String, day: String) {
                    // The same slash-joined string is shown and stored; checkData only tests that
                    // it is non-empty.
                    val birth = String.format("%s/%s/%s", year, month, day)
                    text_bir.text = birth
                    userProfileBean.birth = birth
                    btn_sure_success.isEnabled = checkData()
                    text_bir.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                }
            })
            picker.show()
        }


        text_nickname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field disables the button without clearing the bean's nickname. This
                // stays consistent because checkData reads the text view, not the bean.
                if (s == null || s.isEmpty()) {
                    btn_sure_success.isEnabled = false
                } else {
                    btn_sure_success.isEnabled = checkData()
                    userProfileBean.nickname = text_nickname.text.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        text_h.setOnClickListener {
            // The three numbers depend on userSex: 175, 220 and 150 for 1, otherwise 165, 190 and
            // 150. The picked value is stored as height, and 0 counts as unset in checkData.
            NumberPickerDialog.newInstance("请选择身高(CM)",
                if (userSex == 1) 175 else 165,
                if (userSex == 1) 220 else 190, 150).setOnCallbackListener { text ->
                text_h.text = String.format("$text CM")
                userProfileBean.height = text
                btn_sure_success.isEnabled = checkData()
                text_h.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
            }.show(supportFragmentManager)
        }

        text_w.setOnClickListener {
            // The weight numbers are 65, 150 and 40 for userSex 1, otherwise 45, 100 and 35.
            NumberPickerDialog.newInstance("请选择体重(kg)",
                if (userSex == 1) 65 else 45,
                if (userSex == 1) 150 else 100,
                if (userSex == 1) 40 else 35).setOnCallbackListener { text ->
                text_w.text = String.format("$text kg")
                userProfileBean.weight = text
                btn_sure_success.isEnabled = checkData()
                text_w.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
            }.show(supportFragmentManager)
        }

        text_job.setOnClickListener {
            // The list depends on userSex. The returned index is bounds-checked, so an
            // out-of-range value changes nothing.
            val work = resources.getStringArray(if (userSex == 1) R.array.user_work_sex1 else R.array.user_work_sex2)

            NumberPickerDialog.newInstance("选择职业", 0, work)
                .setOnCallbackListener { text ->
                    if (work.size > text && text >= 0) {
                        text_job.text = work[text]
                        userProfileBean.work = work[text]
                        btn_sure_success.isEnabled = checkData()
                        text_job.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                    }
                }
                .show(supportFragmentManager)
        }

        text_money.setOnClickListener {
            val salary = resources.getStringArray(if (userSex == 1) {
                R.array.user_salary_sex1
            } else {
                R.array.user_salary_sex2
            })
            // Salary is stored but is not part of checkData, so it is optional for enabling the
            // button.
            NumberPickerDialog.newInstance("选择年薪", 0, salary)
                .setOnCallbackListener { text ->
                    if (salary.size > text && text >= 0) {
                        text_money.text = salary[text]
                        btn_sure_success.isEnabled = checkData()
                        userProfileBean.annual_income = salary[text]
                        text_money.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                    }
                }
                .show(supportFragmentManager)
        }
    }

    /**
     * On success it copies sig, id_no, unionid, al_unionid and original from the response into the
     * local bean, logs a "__register" analytics event, then logs into IM with the new sig. Only IM
     * code 0 saves the user, posts "refresh", opens MainActivity and finishes this screen. Any
     * other code shows an error dialog and leaves the user here to submit again. A failed register
     * call only hides loading.
     */
    private fun registerJMessage() {
        mViewModel?.let {
            it.register(userProfileBean, CallBack.Builder<UserProfileBean>({ userBean ->
                hideLoading()
                val eventList: MutableMap<String, String> = HashMap()
                // The user id comes from the bean as received through the intent, before any
                // response fields are copied.
                eventList["userId"] = userProfileBean.id
                userProfileBean.sig = userBean.sig
                userProfileBean.id_no = userBean.id_no
                userProfileBean.unionid = userBean.unionid
                userProfileBean.al_unionid = userBean.al_unionid
                userProfileBean.original = userBean.original
                MobclickAgent.onEvent(this@RegisterStepInfo, "__register", eventList)
                UserUtil.loginIm(userProfileBean.id, userProfileBean.sig) { code, msg ->
                    hideLoading()
                    if (code == 0) {
                        UserUtil.setToken(userProfileBean.access_token)
                        UserUtil.setSkin(userProfileBean.sex)
                        // The user saved is the one returned by the server, not the merged local
                        // bean.
                        mViewModel?.saveUser(this@RegisterStepInfo, userBean)
                        LiveDataBus.get("refresh").post(true)
                        MainActivity.start(this@RegisterStepInfo)
                        finish()
                    } else {
                        DialogUtil.showErrorDialog(this@RegisterStepInfo, "注册失败!", code, msg, "errors_im")
                    }
                }
            }, {
                hideLoading()
            }))
        }
    }

    private fun initHeader() {
        // Camera and storage permission is requested first. Whatever the dialog passes back, its
        // callback opens the gallery.
        image_head_icon.setOnClickListener {
            PermissionHelper.requestCameraAndStorage(listener = {
                val choiceHeadDialog = ChoiceHeadDialog.newInstance(userSex, "禁止上传异性头像或色情暴力等图片\n一经发现将永久封禁账号").setOnCallbackListener { text ->  //选择相册
                    openPictureSelector()
                }
                choiceHeadDialog.show(supportFragmentManager)
            })
        }
    }

    /**
     * 打开图片选择器
     */
    fun openPictureSelector() {
        // Request code 188 must match the check in onActivityResult. The selector allows one
        // image, cropped 1:1 and compressed.
        PictureSelector.create(this@RegisterStepInfo)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine()) //缓存
            .maxSelectNum(1)
            .isOriginalImageControl(true)
            .queryMaxFileSize(24f)
            .isCompress(true)
            .isEnableCrop(true)
            .showCropFrame(true)
            .showCropGrid(true)
            .withAspectRatio(1, 1)
            .forResult(188)
    }

    /**
     * 上传头像
     */
    private fun uploadImg(file: File, callback: (() -> Unit)? = null) {
        val fragment = UploadProgressDialog.newInstance()
        // The remote path is built from the user id with a fixed file name, so each re-upload uses
        // the same key.
        fragment.uploadImg(file, "${userProfileBean.id}/header.png")
        fragment.setOnCallbackListener { array ->
            if (!TextUtils.isEmpty(array[0])) {
                userProfileBean.header = array[0]
                isUpload = true
                ToastUtils.showShort("上传成功！")
                callback?.invoke()
            }
        }
        fragment.show(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent returns before resultCode is read.
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                val files = PictureSelector.obtainMultipleResult(data)

                // The first entry is used, the selector being limited to one image.
                val media = files[0]
                val path = PictureUtils.handleResult(media)
                headerFile = File(path)
                // The flag is reset before the new upload starts, so submit waits for this file
                // rather than an earlier one.
                isUpload = false
                GlideUtils.loadCircleImg(image_head_icon, headerFile)
                headerFile?.let {
                    uploadImg(it)
                }
            }
        }
    }

    /**
     * Enables the button only when nickname, birth, height, weight, address and work are all set.
     */
    fun checkData(): Boolean {
        // The nickname is read from the view, and the other fields from the bean. A height or
        // weight of 0 counts as missing, while the avatar and salary are not checked here.
        if (text_nickname.text.isNullOrEmpty() || userProfileBean.birth.isNullOrEmpty() || userProfileBean.height == 0 || userProfileBean.weight == 0 || userProfileBean.address.isNullOrEmpty() || userProfileBean.work.isNullOrEmpty()) {
            return false
        }
        return true
    }
}
