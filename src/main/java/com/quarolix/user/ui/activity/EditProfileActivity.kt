package com.quarolix.user.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.WheelPicker
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputEditText
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.InputDialog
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
import com.quarolix.user.ui.dialog.NumberPickerDialog
import com.quarolix.user.ui.dialog.UserSetSocialDialog
import com.quarolix.user.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.user_activity_edit_profile.*
import java.io.File
import java.util.Calendar

/**
 * 用户编辑资料  修改资料等 相关操作
 */
class EditProfileActivity : MvvmActivity<UserViewModel>(), View.OnClickListener {
    /**
     * Set to true by every picker or dialog callback that edits a field, and by choosing a new
     * head image; onBackPressed also derives it from the three text inputs, and while it is true a
     * back press asks whether to submit instead of leaving.
     */
    private var isChange = false
    /**
     * Filled by the request in initEventAndData; the social price button does nothing while it is
     * null, and updateCallBack writes the new amount into it after a successful reply.
     */
    private var socialPhotoBean: SocialPhotoBean? = null
    override fun getLayout(): Int = R.layout.user_activity_edit_profile

    override fun getViewModelClass(): Class<UserViewModel> = UserViewModel::class.java

    /**
     * Two independent paths start here: the social price request fills socialPhotoBean and its
     * label, while the profile comes either from the intent extra written by start or, when that
     * is null, from the ViewModel's LiveData.
     */
    override fun initEventAndData() {
        mViewModel?.getSocialAndPhotoMoney(CallBack.Builder<SocialPhotoBean>({
            socialPhotoBean = it
            socialsetmoney.text = "${socialPhotoBean?.social_money}金币"
        }))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The key must match the one start uses; a null extra sends the screen down the
        // fetch-and-observe branch instead.
        val userDetail = intent.getParcelableExtra<UserDetail?>("userDetail")
        if (userDetail != null) {
            this.userDetail = userDetail
            setUserDetail()
        } else {
            mViewModel.getMyUserDetail()
            // Each value the LiveData emits replaces userDetail and refills every view, which also
            // registers the click listeners again.
            mViewModel.userDetail.observe(this, {
                hideLoading()
                this.userDetail = it
                setUserDetail()
            })
        }
    }

    /**
     * Copies the profile into the views and registers the row click listeners; because the
     * listeners are set only here, the rows do not react until a profile has arrived from the
     * intent or the observer.
     */
    private fun setUserDetail() {
        userDetail?.run {
            GlideUtils.loadHead(head, null, header_version)
            // Inside run, bare names resolve to UserDetail members first, so the
            // this@EditProfileActivity qualifier is what targets the views that share those names.
            this@EditProfileActivity.nickname.text = nickname
            this@EditProfileActivity.birth.text = birth
            city.text = address
            this@EditProfileActivity.height.text = "${this.height}cm"
            this@EditProfileActivity.weight.text = "${this.weight}kg"
            this@EditProfileActivity.work.text = work
            // A null or empty income shows a fixed placeholder text instead of a blank label.
            annual_income_tv.text = if (annual_income.isNullOrEmpty()) "保密" else annual_income
            this@EditProfileActivity.about_purpose.text = about_purpose
            this@EditProfileActivity.about_object.text = about_object
            // The switch is checked only when the flag is exactly 1; saveInfo writes it back as 1
            // or 0.
            switch1.isChecked = is_hidden_qq_wechat == 1
            // Only sex 2 shows the four social price views; any other value leaves them as the
            // layout defines them, and both branches set the same hints.
            if (sex == 2) {
                qq.setHint("请填写QQ")
                wx.setHint("请填写微信")
                socialset1.visibility = View.VISIBLE
                socialset2.visibility = View.VISIBLE
                socialsetmoney.visibility = View.VISIBLE
                socialUpdateBtn.visibility = View.VISIBLE
            }else{
                qq.setHint("请填写QQ")
                wx.setHint("请填写微信")
            }
            qq.setText(my_qq)
            wx.setText(my_wechat)
            this@EditProfileActivity.user_info.setText(user_info)
        }
        tv1.setOnClickListener(this)
        tv3.setOnClickListener(this)
        tv4.setOnClickListener(this)
        tv5.setOnClickListener(this)
        tv7.setOnClickListener(this)
        tv8.setOnClickListener(this)
        tv9.setOnClickListener(this)
        tv10.setOnClickListener(this)
        tv11.setOnClickListener(this)
        annual_income.setOnClickListener(this)
        socialUpdateBtn.setOnClickListener(this)
    }

    /**
     * Edited in place by every picker callback and sent whole by saveInfo; while it is null the
     * ?.run and ?.let updates are skipped, so edits change only the views.
     */
    private var userDetail: UserDetail? = null
    /**
     * The cropped image chosen in onActivityResult; when it is non-null, a confirmed back press
     * uploads it before saving the profile.
     */
    private var file: File? = null

    companion object {
        @JvmStatic
        fun start(context: Context, userDetail: UserDetail?) {
            Intent(context, EditProfileActivity::class.java).run {
                putExtra("userDetail", userDetail)
                context.startActivity(this)
            }
        }
    }

    override fun onClick(v: View) {
        // Hides the keyboard first so the QQ, WeChat or intro field does not stay open behind the
        // dialog that follows.
        KeyboardUtils.hideSoftInput(v)
        when (v.id) {
            R.id.tv1 -> {
                // A missing profile passes sex 0 to the dialog.
                ChoiceHeadDialog.newInstance(userDetail?.sex ?: 0, "禁止上传异性头像或色情暴力等图片\n一经发现将永久封禁账号")
                    .setOnCallbackListener {
                        // The gallery opens only from the permission listener; one image is
                        // picked, cropped to a 1:1 square and compressed, and the result returns
                        // through onActivityResult under CHOOSE_REQUEST.
                        PermissionHelper.requestCameraAndStorage(listener = {
                            PictureSelector.create(this@EditProfileActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                                .maxSelectNum(1)
                                .isOriginalImageControl(true)// 是否显示原图控制按钮
                                .queryMaxFileSize(24f)
                                .isCompress(true)
                                .isEnableCrop(true)
                                .showCropFrame(true)
                                .showCropGrid(true)
                                .withAspectRatio(1, 1)
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        })

                    }.show(supportFragmentManager)
            }
            R.id.tv3 -> {
                //昵称
                InputDialog.newInstance("请输入昵称！").setOnClickListener { v ->
                    if (v is TextInputEditText) {
                        isChange = true
                        // Newlines are stripped so multi-line input is stored as a single-line
                        // nickname.
                        userDetail?.run { nickname = v.text.toString().replace("\n", "") }
                        nickname.text = userDetail?.nickname
                    }
                }.show(supportFragmentManager)
            }
            R.id.tv4 -> {
                //生日
                val birthList = userDetail?.birth?.split("/")
                val cal = Calendar.getInstance()
                val year = cal.get(Calendar.YEAR)
                val month = cal.get(Calendar.MONTH) + 1
                val day = cal.get(Calendar.DATE)
                val picker = DatePicker(this)
                // The range is relative to today: with today at year Y, month M, day D, the picker
                // spans Y-45/M/D to Y-18/M/D.
                picker.setRangeStart(year - 45, month, day)//年月日
                picker.setRangeEnd(year - 18, month, day)
                // Splitting a non-null string never returns an empty list, so this branch runs
                // only for a null birthday; an empty or short birthday reaches the try, where
                // toInt or an index throws, and the picker keeps its own default selection.
                if (birthList.isNullOrEmpty()) {
                    picker.setSelectedItem(year - 30, 1, 1)
                } else {
                    try {
                        picker.setSelectedItem(
                            birthList[0].toInt(),
                            birthList[1].toInt(),
                            birthList[2].toInt()
                        )//生日
                    } catch (e: Exception) {
                    }
                }
                picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                    override fun onDatePicked(year: String, month: String, day: String) {
                        // Written back in slash form so the next opening of this picker can split
                        // and parse it again.
                        val time = String.format("%s/%s/%s", year, month, day)
                        isChange = true
                        userDetail?.run { birth = time }
                        birth.text = time
                    }
                })
                setPicker(picker)
                picker.show()
            }
            R.id.tv5 -> {
                //地址
                var addressList: List<String>? = null
                // The address is stored as province-city, so splitting on the dash gives the two
                // names used to preselect the picker.
                try {
                    addressList = userDetail?.address?.split("-")
                } catch (e: Exception) {
                    addressList = listOf("北京", "北京")
                }
                // A null address or one without a dash falls back to the default pair; for example
                // a stored value of just one name splits into a single item and is replaced.
                if (addressList == null || addressList.isEmpty() || addressList.size < 2) {
                    addressList = listOf("北京", "北京")
                }
                mViewModel.showAddressPicker(
                    this,
                    addressList?.get(0) ?: "",
                    addressList?.get(1) ?: "",
                    object : AddressPicker.OnAddressPickListener {
                        override fun onAddressPicked(
                            province: Province?,
                            city: City?,
                            county: County?
                        ) {
                            // The county is ignored and the city is assumed present whenever a
                            // province is.
                            if (province != null) {
                                isChange = true
                                // Stored in the same province-city form the split above expects.
                                this@EditProfileActivity.city.text =
                                    String.format("%s-%s", province.areaName, city!!.areaName)
                                // The address is copied from the label text so the stored value
                                // and the display always match.
                                userDetail?.run { address = this@EditProfileActivity.city.text.toString() }
                            }

                        }
                    })
            }

            R.id.tv7 -> {
                //身高
                val selectInteger = if (userDetail?.height == 0) {
                    if (userDetail?.sex == 1) 175 else 165
                } else {
                    userDetail?.height ?: 0
                }
                val pickerDialog = NumberPickerDialog.newInstance(
                    "请选择身高(CM)", selectInteger,
                    if (userDetail?.sex == 1) 220 else 190,
                    150
                ).setOnCallbackListener {
                    isChange = true
                    userDetail?.let { user -> user.height = it }
                    // The label here reads like "170 CM", unlike the "170cm" form setUserDetail
                    // writes.
                    height.text = String.format("$it CM")
                }
                pickerDialog.show(supportFragmentManager)
            }
            R.id.tv8 -> {
                //体重
                val selectInteger = if (userDetail?.weight == 0) {
                    if (userDetail?.sex == 1) 65 else 45
                } else {
                    userDetail?.weight ?: 0
                }
                val minInteger = if (userDetail?.sex == 1) 40 else 35
                val pickerDialog = NumberPickerDialog.newInstance(
                    "请选择体重(kg)", selectInteger,
                    if (userDetail?.sex == 1) 150 else 100,
                    minInteger
                ).setOnCallbackListener {
                    isChange = true
                    userDetail?.let { user -> user.weight = it }
                    weight.text = String.format("$it kg")
                }
                pickerDialog.show(supportFragmentManager)
            }
            R.id.tv9 -> {
                //职业
                val res = resources
                // Sex 2 gets its own job list and every other value the second one; indexOf gives
                // -1 when the current job is null or not in the list.
                val listKey =
                    res.getStringArray(if (userDetail?.sex == 2) R.array.user_work_sex2 else R.array.user_work_sex1)
                val pickerDialog = NumberPickerDialog.newInstance(
                    items = listKey, title = "选择职业",
                    value = listKey.indexOf(userDetail?.work)
                ).setOnCallbackListener {
                    isChange = true
                    // The index from the dialog is used directly on the same array shown in it.
                    work.text = listKey[it]
                    work.setTextColor(Color.BLACK)
                    userDetail?.run { work = listKey[it] }
                }
                pickerDialog.show(supportFragmentManager)
            }
            R.id.tv10 -> {
                //约会目的
                val res = resources
                val aboutPurposeList = res.getStringArray(R.array.user_purpose)
                // One flag per purpose entry, seeded by matching each comma-separated stored
                // value; stored values not in the list are dropped.
                val strings = BooleanArray(aboutPurposeList.size)
                val aboutPurpose = userDetail?.about_purpose?.split(",")
                aboutPurpose?.forEach {
                    if (aboutPurposeList.indexOf(it) != -1) {
                        strings[aboutPurposeList.indexOf(it)] = true
                    }
                }
                // The button callback reads the same flags array, so the selection it joins is
                // whatever state that array holds when the button fires.
                DialogUtil.showMultiChoiceDialog(
                    v.context, "选择约会目的",
                    aboutPurposeList, strings,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // Checked items are joined with a trailing comma that is then cut off:
                        // checking the first and third entries gives "A,C," and stores "A,C".
                        var purpose = StringBuilder()
                        var i = 0
                        for (item in aboutPurposeList) {
                            if (strings[i++]) {
                                purpose.append(item).append(",")
                            }
                        }
                        // With nothing checked, a toast asks for at least one item and the stored
                        // purpose is left unchanged.
                        if (!TextUtils.isEmpty(purpose)) {
                            isChange = true
                            userDetail?.run {
                                about_purpose =
                                    purpose.substring(0, purpose.length - 1)
                            }
                            about_purpose.text = userDetail?.about_purpose
                        } else {
                            ToastUtils.showShort("至少选择一项！")
                        }
                    })

            }
            R.id.annual_income -> {
                //年薪
                val res = resources
                // Sex 1 picks the first salary list and every other value the second, the reverse
                // test of the job row.
                val listKey =
                    res.getStringArray(if (userDetail?.sex == 1) R.array.user_salary_sex1 else R.array.user_salary_sex2)
                // The dialog starts on the stored income, or on the first entry when it is not in the list.
                var pickerDialog = NumberPickerDialog.newInstance(
                    "选择年薪",
                    listKey.indexOf(userDetail?.annual_income), listKey
                ).setOnCallbackListener {
                    // Indices outside the list are ignored, so nothing is marked changed or
                    // stored.
                    if (listKey.isNotEmpty() && listKey.size > it && it >= 0) {
                        isChange = true
                        annual_income_tv.text = listKey[it]
                        annual_income_tv.setTextColor(Color.BLACK)
                        userDetail?.run { annual_income = listKey[it] }
                    }

                }
                pickerDialog.show(supportFragmentManager)
            }

            R.id.tv11 -> {
                //期待对象
                val res = resources
                // Works like the purpose row, with the item list chosen by sex: seed flags from
                // the stored comma list, join the checked items, and refuse an empty choice.
                val aboutPurposeList =
                    res.getStringArray(if (userDetail?.sex == 1) R.array.user_object_sex1 else R.array.user_object_sex2)
                val strings = BooleanArray(aboutPurposeList.size)
                val aboutPurpose = userDetail?.about_object?.split(",")
                aboutPurpose?.forEach {
                    if (aboutPurposeList.indexOf(it) != -1) {
                        strings[aboutPurposeList.indexOf(it)] = true
                    }
                }
                DialogUtil.showMultiChoiceDialog(
                    v.context, "选择期待对象",
                    aboutPurposeList, strings,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // The same join-and-trim as the purpose row, so the stored value has no
                        // trailing comma.
                        var purpose = StringBuilder()
                        var i = 0
                        for (item in aboutPurposeList) {
                            if (strings[i++]) {
                                purpose.append(item).append(",")
                            }
                        }
                        if (!TextUtils.isEmpty(purpose)) {
                            isChange = true
                            userDetail?.run {
                                about_object =
                                    purpose.substring(0, purpose.length - 1)
                            }
                            about_object.text = userDetail?.about_object
                        } else {
                            ToastUtils.showShort("至少选择一项！")
                        }
                    })

            }
            R.id.socialUpdateBtn -> {
                // The price dialog opens only after the price request has answered, using its
                // current amount and its list of choices.
                if (socialPhotoBean != null) {
                    val liveDialog =
                        UserSetSocialDialog.newInstance(socialPhotoBean!!.social_money, socialPhotoBean!!.social_money_list).setOnCallbackListener {
                            updateCallBack(it)
                        }
                    liveDialog.show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Sends the chosen amount as a string; only a reply of "1" updates socialPhotoBean and the
     * label, so a failed update keeps showing the old amount.
     */
    private fun updateCallBack(money: Int) {
        mViewModel?.updateSocialAndPhotoMoney(
            money.toString(),
            CallBack.Builder<String>({
                SnackbarUtils.dismiss()
                if (it == "1") {
                    socialPhotoBean?.social_money = money
                    socialsetmoney.text = "${money}金币"
                    ToastUtil.toastShortMessage("修改成功")
                } else {
                    ToastUtil.toastShortMessage("修改失败")
                }
            })
        )
    }


    /**
     * Styles a wheel picker before it is shown; the birthday picker is the only caller.
     */
    private fun setPicker(picker: WheelPicker) {
        picker?.let {
            it.setTopLineColor(Color.GRAY)
            it.setDividerColor(
                SkinManager.getInstance().getColor(R.color.line_deep_color)
            )
            it.setSubmitTextColor(Color.parseColor("#38abed"))
            val text_color = Color.parseColor("#333333")
            it.setTextColor(text_color)
            it.setCancelTextColor(text_color)
            it.setLabelTextColor(text_color)
            it.setTextSize(20)
        }
    }

    override fun onBackPressed() {
        // Without picker edits, the three text inputs are compared with the stored values; a null
        // stored QQ against an empty field counts as a change, because null never equals "".
        if (!isChange) {
            isChange =
                !(userDetail?.my_qq == qq.text.toString() && userDetail?.my_wechat == wx.text.toString()
                          && userDetail?.user_info == user_info.text.toString())
        }
        if (isChange) {
            DialogUtil.showAlertDialog(this, "提示", "是否提交修改", "提交", "取消",
                false, false, null, false,
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // A newly chosen image is uploaded first, and saveInfo runs only from the
                        // upload's success callback.
                        if (file != null) {
                            uploadImg({
                                saveInfo()
                            })
                        } else {
                            saveInfo()
                        }
                    } else {
                        // Declining leaves without saving; edits already written into userDetail
                        // stay in that object.
                        dialog.dismiss()
                        super.onBackPressed()
                    }
                }, null
            )
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Each sensitive-word check aborts with a toast and keeps the screen open, so the user can fix
     * the field and press back again.
     */
    fun saveInfo() {
        if (!qq.text.isNullOrEmpty() && XUtils.checkSensitiveWords(qq.text.toString())) {
            ToastUtils.showShort("QQ包含敏感词,请重新输入")
            return
        }
        if (!wx.text.isNullOrEmpty() && XUtils.checkSensitiveWords(wx.text.toString())) {
            ToastUtils.showShort("微信账号包含敏感词,请重新输入")
            return
        }

        if (!user_info.text.isNullOrEmpty() && XUtils.checkSensitiveWords(user_info.text.toString())) {
            ToastUtils.showShort("个人介绍包含敏感词,请重新输入")
            return
        }

        // This is the same object as userDetail, so the fields set below also change the
        // activity's profile.
        var userDetailBak = userDetail
        if (userDetailBak != null) {
            userDetailBak.is_hidden_qq_wechat = if (switch1.isChecked) 1 else 0
            userDetailBak.user_info = user_info.text.toString()
            userDetailBak.my_qq = qq.text.toString()
            userDetailBak.my_wechat = wx.text.toString()
            showLoading()
            // On success a flag is written to a preferences file named after the user id, and
            // super.onBackPressed closes the screen without passing through the prompting
            // override; on failure the loading view is hidden and the screen stays.
            mViewModel.save(userDetailBak, CallBack.Builder<UserProfileBean>({
                hideLoading()
                val spUserSP = getSharedPreferences(userDetailBak.id + "SelfProfile", Context.MODE_PRIVATE)
                SharedPreferenceUtils.putData(spUserSP, "SelfProfileUpdate", true)
                super.onBackPressed()
            }, {
                hideLoading()
            }))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful gallery result carrying data is handled; the first item is taken
        // because at most one is selectable.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    val result = PictureUtils.handleResult(selectList[0])
                    // The picked image is only previewed and kept here; it is uploaded when the
                    // user confirms on back press.
                    file = File(result)
                    GlideUtils.loadRoundImg(head, file)
                    isChange = true
                }
            }
        }
    }

    /**
     * Returns without calling l when no image is chosen; otherwise l runs only after both the
     * upload and the head update succeed.
     */
    fun uploadImg(l: () -> Unit) {
        val imgPath = file
        if (imgPath == null) {
            return
        }

        // Inside with, uploadImg, setOnCallbackListener and show resolve to the dialog's own
        // members, not this activity's one-argument uploadImg.
        with(UploadProgressDialog.newInstance()) {
            uploadImg(imgPath, "${UserUtil.getUid()}/header.png")
            setOnCallbackListener {
                // An empty first upload result stops the chain, so the head is not updated and l,
                // and with it the save, never runs.
                if (!TextUtils.isEmpty(it.get(0))) {
                    // Here it is the head update's reply, stored as header_version and passed to
                    // the head loader as its version.
                    mViewModel.updateHead(CallBack.Builder<String>({
                        ToastUtils.showShort("上传成功！")
                        GlideUtils.loadHead(this@EditProfileActivity.head, null, it)
                        userDetail?.let { u -> u.header_version = it }
                        l()
                    }))
                }

            }
            show(supportFragmentManager)
        }
    }

}
