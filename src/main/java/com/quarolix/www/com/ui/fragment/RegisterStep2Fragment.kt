/*
 * Runs the second registration screen: it takes the UserProfileBean passed as the "registerBean"
 * argument and lets the user fill in birth date, height, weight, city and job in a header view.
 * The user then picks tags from two sections of a four-column grid, and the completed profile is
 * submitted. initEvent must find that argument first, because it assigns userProfileBean and only
 * then builds the list; without the argument nothing is wired up. Every picker callback and tag
 * click writes into the bean or into mSelectPosition, then re-runs checkData to set the complete
 * button. On submit the tags are joined into the bean, and registerJMessage registers through
 * RegisterViewModel, logs into IM, saves the user and opens MainActivity.
 */
package com.quarolix.www.com.ui.fragment

import android.graphics.Color
import android.util.SparseBooleanArray
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.umeng.analytics.MobclickAgent
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.requestLocation
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.ui.dialog.InvInputDialog
import com.quarolix.user.ui.dialog.NumberPickerDialog
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.viewmodel.RegisterViewModel
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.DatePicker
import java.util.Calendar

class RegisterStep2Fragment : MvvmFragment<RegisterViewModel>() {
    /**
     * Assigned in initEvent before initRecyclerView runs, and read by every picker and by
     * checkData; touching it before that assignment throws.
     */
    private lateinit var userProfileBean: UserProfileBean
    /**
     * Cap on chosen tags, applied to each section separately through selected1 and selected2 in
     * the item click listener.
     */
    val maxSelected = 8
    /**
     * Keyed by adapter position, which counts the header view. Keys 2..9 are read as object
     * indices 0..7 and keys 11..18 as user_purpose indices 0..7 (the order of getData), both when saving and when restoring.
     */
    val mSelectPosition = SparseBooleanArray()
    /**
     * selected1 counts chosen object tags (keys 2..9) and selected2 counts chosen purpose tags
     * (keys 11..18); restore and click handling keep them in step with mSelectPosition, and
     * checkData needs both above zero.
     */
    var selected1 = 0
    var selected2 = 0

    override fun getLayout() = R.layout.app_fragment_register_step2

    override fun getViewModelClass(): Class<RegisterViewModel> = RegisterViewModel::class.java

    override fun initEvent() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        // With no "registerBean" argument the list, button state and submit handler are never set
        // up.
        arguments?.getParcelable<UserProfileBean>("registerBean")?.let {
            userProfileBean = it
            initRecyclerView()
            // Initial state reflects any values the bean already carries, including selections
            // restored inside initRecyclerView.
            requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = checkData()
            requireView().findViewById<MaterialButton>(R.id.btnComplete).setOnClickListener {
                // The object array is chosen by sex exactly as in getData, so key p - 2 names the
                // same label the user saw.
                val purposes = resources.getStringArray(R.array.user_purpose)
                val objects = resources.getStringArray(
                        if (userProfileBean.sex == 1) R.array.user_object_sex1 else R.array.user_object_sex2)
                val purposeSb = StringBuilder()
                val objectSb = StringBuilder()
                // Deselected tags stay in the array with value false, so each entry's value is
                // checked, not just its key.
                mSelectPosition.let {
                    (0 until it.size()).forEach { position ->
                        val p = it.keyAt(position)
                        val value = it.valueAt(position)
                        if (p in 11..18) {
                            if (value)
                                purposeSb.append(purposes[p - 11]).append(",")
                        } else if (p in 2..9) {
                            if (value)
                                objectSb.append(objects[p - 2]).append(",")
                        }
                    }
                }
                // Drops the trailing comma; for example, if keys 3 and 12 are true, about_object
                // becomes objects[1] and about_purpose becomes purposes[1]. The button is only
                // enabled once checkData sees at least one tag in each section.
                userProfileBean.about_purpose =
                        purposeSb.substring(0, purposeSb.length - 1)
                userProfileBean.about_object =
                        objectSb.substring(0, objectSb.length - 1)

                // When is_promote_show is 1, registration waits for the InvInputDialog callback;
                // otherwise it starts at once.
                if (userProfileBean.is_promote_show == 1) {
                    val dialog = InvInputDialog.newInstance(false, userProfileBean.sex == 1) {
                        showLoading()
                        registerJMessage()
                    }
                    dialog.show(childFragmentManager)
                } else {
                    showLoading()
                    registerJMessage()
                }
                LogUtils.e(userProfileBean.about_purpose, userProfileBean.about_object)
            }
        }

    }

    /**
     * Sends the bean through mViewModel.register. On success it records a "__register" analytics
     * event with the user id, then logs into IM with the bean's id and sig. The error callback
     * only hides the loading view.
     */
    fun registerJMessage() {
        mViewModel?.register(userProfileBean, CallBack.Builder<UserProfileBean>({ user ->
            hideLoading()
            val map = HashMap<String, String?>()
            map["userid"] = userProfileBean.id
            MobclickAgent.onEvent(mActivity, "__register", map)
            // The account is only saved and the main screen only opened after the IM login reports
            // code 0.
            UserUtil.loginIm(userProfileBean.id, userProfileBean.sig) { code, errMsg ->
                hideLoading()
                if (code == 0) {
                    // Token and skin come from the server's returned user, not from the local
                    // bean.
                    UserUtil.setToken(user.access_token)
                    UserUtil.setSkin(user.sex)
                    mActivity?.let { activity ->
                        mViewModel?.saveUser(activity, user)
                        // Posts to the "refresh" bus channel before starting MainActivity, then
                        // finishes this activity so back does not return to registration.
                        LiveDataBus.get("refresh").post(true)
                        MainActivity.start(mActivity)
                        activity.finish()
                    }
                } else {
                    // A non-zero IM code leaves the user on this screen with an error dialog
                    // showing the code and message.
                    DialogUtil.showErrorDialog(mActivity, "注册失败！",
                            code, errMsg, "errors_im")
                }
            }
        }, {
            hideLoading()
        }))
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Four columns hold the tag buttons; the header view and the section titles come from the
        // adapter.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 4)
        val adapter =
                object : BaseSectionQuickAdapter<RegisterFlag, BaseViewHolder>(R.layout.app_item_head_register_step2,
                        R.layout.app_item_register_step2, getData()) {
                    // Selection is looked up by adapterPosition, which counts the header view, so
                    // it uses the same keys the click listener writes and the submit handler
                    // reads.
                    override fun convert(helper: BaseViewHolder, item: RegisterFlag) {
                        val button = helper.getView<MaterialButton>(R.id.content)
                        button.text = item.content
                        if (mSelectPosition.get(helper.adapterPosition)) {
                            button.setTextColor(Color.WHITE)
                            button.setBackgroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
                            button.setStrokeColorResource(R.color.transparent)
                        } else {
                            button.setTextColor(SkinManager.getInstance()
                                    .getColor(R.color.text_black2))
                            button.setBackgroundColor(Color.TRANSPARENT)
                            button.setStrokeColorResource(R.color.text_black2)
                        }
                    }

                    // RegisterFlag entries with isHeader true are bound here with the head layout;
                    // all others go through convert.
                    override fun convertHeader(helper: BaseViewHolder, item: RegisterFlag) {
                        helper.setText(R.id.content, item.content)
                        helper.setTextColorRes(R.id.content, R.color.text_black)
                    }
                }
        // The whole header and the click listener are only built when mActivity is non-null, but
        // the adapter is attached below either way.
        mActivity?.let {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so the range calls below add 1 to it.
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val head = View.inflate(it, R.layout.app_head_register_step2, null)
            val etBirth = head.findViewById<TextView>(R.id.et_birth)
            if (userProfileBean.birth.isNullOrEmpty()) {
                etBirth.text = "点击选择你的生日"
            } else {
                etBirth.text = userProfileBean.birth
                etBirth.setTextColor(
                        SkinManager.getInstance()
                                .getColor(R.color.text_black)
                )
            }
            etBirth.setOnClickListener {
                // A stored birth uses the "y/m/d" form written by the pick listener below.
                val dates = userProfileBean.birth?.split("/")
                val picker = DatePicker(mActivity)
                // The allowed range runs from 45 years ago to 18 years ago, both on today's month
                // and day.
                picker.setRangeStart(year - 45, month + 1, day)
                picker.setRangeEnd(year - 18, month + 1, day)
                // The saved date is used only if it splits into exactly three numeric parts;
                // otherwise the picker starts on January 1 of the year 30 years back.
                if (dates != null && dates.size == 3 && dates.all { part -> part.toIntOrNull() != null }) {
                    picker.setSelectedItem(dates[0].toInt(),
                            dates[1].toInt(), dates[2].toInt())
                } else {
                    picker.setSelectedItem(year - 30, 1, 1)
                }
                picker.setOnDatePickListener(DatePicker.OnYearMonthDayPickListener { y, m, d ->
                    val birth = String.format("%s/%s/%s", y, m, d)
                    userProfileBean.birth = birth
                    etBirth.text = birth
                    etBirth.setTextColor(
                            SkinManager.getInstance()
                                    .getColor(R.color.text_black)
                    )
                    // This path can only enable the button, never disable it.
                    if (checkData()) {
                        requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = true
                    }
                })
                // Hands the picker to the view model before showing it.
                mViewModel?.setPicker(picker)
                picker.show()
            }

            val etHeight = head.findViewById<TextView>(R.id.et_height)

            // A height of 0 means unset; the same rule applies to weight below and to checkData.
            if (userProfileBean.height == 0) {
                etHeight.text = "点击选择你的身高"
            } else {
                etHeight.text = "${userProfileBean.height} CM"
                etHeight.setTextColor(
                        SkinManager.getInstance()
                                .getColor(R.color.text_black)
                )
            }
            etHeight.setOnClickListener {
                // The start value is the stored height, or 175 for sex 1 and 165 otherwise when
                // unset; the other two arguments also depend on sex.
                val dialog = NumberPickerDialog.newInstance(
                        "请选择身高(CM)",
                        userProfileBean.height.let { height ->
                            if (height == 0)
                                if (userProfileBean.sex == 1) 175 else 165
                            else height
                        },
                        if (userProfileBean.sex == 1) 220 else 190,
                        150
                )
                dialog.setOnCallbackListener {
                    userProfileBean.height = it
                    etHeight.text = "$it CM"
                    etHeight.setTextColor(SkinManager
                            .getInstance()
                            .getColor(R.color.text_black))
                    if (checkData())
                        requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = true
                }.show(childFragmentManager)
            }

            val etWeight = head.findViewById<TextView>(R.id.et_weight)
            if (userProfileBean.weight == 0) {
                etWeight.text = "点击选择你的体重"
            } else {
                etWeight.text = "${userProfileBean.weight} kg"
                etWeight.setTextColor(
                        SkinManager.getInstance()
                                .getColor(R.color.text_black)
                )
            }
            etWeight.setOnClickListener {
                // Same pattern as height: an unset weight starts at 65 for sex 1 and 45 otherwise,
                // and the other two arguments also depend on sex.
                val dialog = NumberPickerDialog.newInstance(
                        "请选择体重(kg)",
                        userProfileBean.weight.let { weight ->
                            if (weight == 0)
                                if (userProfileBean.sex == 1) 65 else 45
                            else weight
                        },
                        if (userProfileBean.sex == 1) 150 else 100,
                        if (userProfileBean.sex == 1) 40 else 35
                )
                dialog.setOnCallbackListener {
                    userProfileBean.weight = it
                    etWeight.text = "$it kg"
                    etWeight.setTextColor(SkinManager
                            .getInstance()
                            .getColor(R.color.text_black))
                    if (checkData())
                        requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = true
                }.show(childFragmentManager)
            }

            // For sex 1, the birth, height and weight rows and their divider lines are hidden; any
            // other value shows them.
            if (userProfileBean.sex == 1) {
                etBirth.visibility = View.GONE
                etHeight.visibility = View.GONE
                etWeight.visibility = View.GONE
                head.findViewById<View>(R.id.line1).visibility = View.GONE
                head.findViewById<View>(R.id.line2).visibility = View.GONE
                head.findViewById<View>(R.id.line3).visibility = View.GONE
            } else {
                etBirth.visibility = View.VISIBLE
                etHeight.visibility = View.VISIBLE
                etWeight.visibility = View.VISIBLE
                head.findViewById<View>(R.id.line1).visibility = View.VISIBLE
                head.findViewById<View>(R.id.line2).visibility = View.VISIBLE
                head.findViewById<View>(R.id.line3).visibility = View.VISIBLE
            }
            val etAddress = head.findViewById<TextView>(R.id.et_address)
            // Starts a location request. On errorCode 0 the result is stored in
            // BaseApplication.locationArea and its city becomes the address; on failure the prompt
            // text returns and a toast shows errorInfo.
            requestLocation {
                BaseApplication.instance.StartLocation(object : AMapLocationListener {
                    override fun onLocationChanged(locationArea: AMapLocation) {
                        if (locationArea.errorCode == 0) {
                            BaseApplication.locationArea = locationArea
                            userProfileBean.address = locationArea.city
                            etAddress.text = userProfileBean.address
                            etAddress.setTextColor(
                                    SkinManager.getInstance()
                                            .getColor(R.color.text_black))
                            userProfileBean.address = etAddress.text.toString()
                            requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = checkData()
                        } else {
                            etAddress.text = "点击选择你的位置"
                            ToastUtils.showShort("定位失败！，错误原因：" + locationArea.errorInfo)
                        }
                    }
                })
                // The "locating" text is set right after the request starts and is replaced by the
                // listener's result.
                etAddress.text = "定位中···"
            }
            etAddress.setOnClickListener {
                // The picker gets "北京" as a fallback and opens on the stored address, or on "北京"
                // when none is set.
                mViewModel?.showAddressPicker(mActivity, "北京", userProfileBean.address
                        ?: "北京", object : AddressPicker.OnAddressPickListener {
                    override fun onAddressPicked(province: Province?, city: City, county: County?) {
                        // The city is only taken when a province comes back; otherwise the address
                        // is left unchanged.
                        if (province != null) {
                            userProfileBean.address = city.areaName
                            etAddress.text = userProfileBean.address
                            etAddress.setTextColor(
                                    SkinManager.getInstance()
                                            .getColor(R.color.text_black))
                            requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = checkData()
                        }
                    }
                })
            }

            val etWork = head.findViewById<TextView>(R.id.et_work)
            if (userProfileBean.work.isNullOrEmpty()) {
                etWork.text = "点击选择你的职业"
            } else {
                etWork.text = userProfileBean.work
                etWork.setTextColor(
                        SkinManager.getInstance()
                                .getColor(R.color.text_black)
                )
            }
            etWork.setOnClickListener {
                val works = head.resources.getStringArray(
                        if (userProfileBean.sex == 1)
                            R.array.user_work_sex1 else
                            R.array.user_work_sex2)
                // indexOf gives -1 when no job is set or the stored job is not in the current
                // array.
                val dialog = NumberPickerDialog.newInstance(
                        "选择职业",
                        works.indexOf(userProfileBean.work),
                        works
                )
                dialog.setOnCallbackListener {
                    // Indices outside the array are ignored, so the bean and the text change only
                    // on a valid pick.
                    if (works.size > it && it >= 0) {
                        etWork.text = works[it]
                        etWork.setTextColor(SkinManager
                                .getInstance()
                                .getColor(R.color.text_black))
                        userProfileBean.work = works[it]
                        requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = checkData()
                    }
                }.show(childFragmentManager)
            }
            // The header becomes adapter position 0, which shifts every list entry by one; this is
            // why the keys start at 2 and 11.
            adapter.addHeaderView(head)
            // Restore saved selections as adapter positions (header view and section headers included)
            if (!userProfileBean.about_purpose.isNullOrEmpty()) {
                val purpose = resources.getStringArray(R.array.user_purpose)
                userProfileBean.about_purpose?.split(",")?.forEach {
                    val index = purpose.indexOf(it)
                    if (index >= 0) {
                        mSelectPosition.put(11 + index, true)
                        selected2++
                    }
                }
            }
            if (!userProfileBean.about_object.isNullOrEmpty()) {
                // The object labels depend on sex, as in getData, so they are matched against the
                // matching array.
                val purpose = resources.getStringArray(
                        if (userProfileBean.sex == 1) R.array.user_object_sex1 else R.array.user_object_sex2
                )
                userProfileBean.about_object?.split(",")?.forEach {
                    val index = purpose.indexOf(it)
                    if (index >= 0) {
                        mSelectPosition.put(2 + index, true)
                        selected1++
                    }
                }
            }
            adapter.setOnItemClickListener { adapter, _, position ->
                if (position == 0 || position == 9) return@setOnItemClickListener
                // The click position counts from the first getData entry, so 1 is added to reach
                // the adapter position used as the key; for example, a click at position 10 (the
                // first purpose) toggles key 11.
                val p = position + 1
                val select = mSelectPosition.get(p)
                when (position) {
                    in 1..8 -> {
                        if (select) {
                            selected1--
                        } else {
                            // When the section already has maxSelected tags, a new selection is
                            // refused with a toast and nothing changes; deselecting is always
                            // allowed.
                            if (selected1 >= maxSelected) {
                                ToastUtils.showShort("最多可选" + maxSelected + "个标签！")
                                return@setOnItemClickListener
                            }
                            selected1++
                        }
                    }
                    in 10..17 -> {
                        if (select) {
                            selected2--
                        } else {
                            if (selected2 >= maxSelected) {
                                ToastUtils.showShort("最多可选" + maxSelected + "个标签！")
                                return@setOnItemClickListener
                            }
                            selected2++
                        }
                    }
                }
                // Flips the key, then rebinds only that adapter position so convert repaints the
                // button's colors.
                mSelectPosition.put(p, !select)
                adapter.notifyItemChanged(p)
                requireView().findViewById<MaterialButton>(R.id.btnComplete).isEnabled = checkData()
            }
        }
        // Selections restored above are in place before the adapter is attached, so the first bind
        // already shows them.
        recyclerView.adapter = adapter
    }

    /**
     * Builds the list in a fixed order that the position keys depend on. First the "你喜欢的约会对象"
     * section title, then the object labels chosen by sex, then the "你想约会做什么？" title, then every
     * user_purpose label.
     */
    private fun getData(): ArrayList<RegisterFlag> {
        val object_sex1 = resources.getStringArray(R.array.user_object_sex1)
        val object_sex2 = resources.getStringArray(R.array.user_object_sex2)
        val purpose = resources.getStringArray(R.array.user_purpose)
        val list = ArrayList<RegisterFlag>()
        list.add(RegisterFlag(true, "你喜欢的约会对象"))
        if (userProfileBean.sex == 1) {
            for (sex in object_sex1) {
                list.add(RegisterFlag(false, sex))
            }
        } else {
            for (sex in object_sex2) {
                list.add(RegisterFlag(false, sex))
            }
        }
        list.add(RegisterFlag(true, "你想约会做什么？"))
        for (sex in purpose) {
            list.add(RegisterFlag(false, sex))
        }
        return list
    }

    /**
     * True only when birth, address and work are non-empty, height and weight are non-zero, and at
     * least one tag is chosen in each section; every edit path uses it to set the complete button.
     */
    fun checkData(): Boolean {
        return !userProfileBean.birth.isNullOrEmpty()
                && userProfileBean.height != 0
                && userProfileBean.weight != 0
                && !userProfileBean.address.isNullOrEmpty()
                && !userProfileBean.work.isNullOrEmpty()
                && (selected1 > 0) && (selected2 > 0)
    }

    /**
     * isHeader tells BaseSectionQuickAdapter whether to use the section-title layout or the
     * tag-button layout; content is the text shown in either one.
     */
    class RegisterFlag(override var isHeader: Boolean, var content: String) : SectionEntity
}
