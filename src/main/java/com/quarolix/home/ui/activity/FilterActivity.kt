/*
 * Lets the user edit a Filter passed in through the intent and hands the edited copy back as the
 * activity result. A single `filter` object holds the state. The initial values go into the views
 * first, and then each view listener writes its choice back into `filter`. The city comes from the
 * intent, from a location fix, or from a city picker result. Age comes from a picker, sex from
 * three exclusive buttons, and the three tags from checkboxes that are copied into `filter` only
 * when Sure is pressed.
 */
package com.quarolix.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.home.Filter
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.widget.areapiker.CityPickerActivity
import com.quarolix.home.R
import com.quarolix.home.viewmodel.activity.FilterViewModel

import cn.qqtheme.framework.picker.AddressPicker

class FilterActivity : MvvmActivity<FilterViewModel>() {
    /**
     * Assigned at the start of initEventAndData. onActivityResult reads it later, so it must be
     * set before any result can arrive.
     */
    lateinit var filter: Filter

    override fun getViewModelClass(): Class<FilterViewModel> {
        return FilterViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.home_activity_filter
    }

    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{ finish() }
        // When the caller passes no "filter" extra, editing starts from a new Filter().
        filter = intent.getParcelableExtra("filter") ?: Filter()
        intent.getBooleanExtra("isHideSex", false).let {
            // INVISIBLE hides the sex controls but keeps their layout space, so the views below do
            // not shift.
            findViewById<Group>(R.id.sexGroup).visibility = if (it) View.INVISIBLE else View.VISIBLE
        }
        // Location is requested only when city is null or empty. A saved city is shown as it is.
        if (filter.city?.isNotEmpty() == true){
            findViewById<TextView>(R.id.address).text = filter.city
        }else{
            PermissionHelper.requestLocation({
                BaseApplication.instance.StartLocation(AMapLocationListener { locationArea ->
                    if (locationArea.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        BaseApplication.locationArea = locationArea
                        // Only the city name is stored, but the label shows province and city
                        // joined with no separator. For example, province "Guangdong" and city
                        // "Shenzhen" display "GuangdongShenzhen" while filter.city becomes
                        // "Shenzhen".
                        filter.city = locationArea.city
                        findViewById<TextView>(R.id.address).text =
                            String.format(
                                "%s%s",
                                locationArea.province,
                                locationArea.city
                            )
                    } else {
                        findViewById<TextView>(R.id.address).text =  "点击选择你的位置"
                        ToastUtils.showShort("定位失败！，错误原因：" + locationArea.errorInfo)
                    }
                })
                // Runs inside the permission-granted callback, right after the location request
                // starts, to show a "locating" placeholder until the listener replaces it.
                findViewById<TextView>(R.id.address).text =  "定位中···"
            })
        }
        findViewById<TextView>(R.id.address).setOnClickListener { CityPickerActivity.start(this) }
        if (filter.age != null){
            findViewById<TextView>(R.id.age).text = filter.age
        }
        findViewById<TextView>(R.id.age).setOnClickListener {
            var arr = try {
                // A stored age such as "20-30" splits into ["20", "30"], which preset the picker.
                // A null age falls back to 18 and 25.
                filter.age?.split("-") ?: listOf("18", "25")
            } catch (e: Exception) {
                listOf("18", "25")
            }
            mViewModel.showAgePicker(this,arr[0], arr[1],  AddressPicker.OnAddressPickListener { _p, _c, _a ->
                if (_p != null){
                    // Stores the age in the same "min-max" form that the split above parses on the
                    // next click.
                    filter.age = String.format("%s-%s",_p.areaName,_c.areaName)
                    findViewById<TextView>(R.id.age).text = filter.age
                }
            })
        }
        // 性别选择
        findViewById<Button>(R.id.radio1).setOnClickListener{
            // The three buttons act as one exclusive group. Each listener selects its own button,
            // clears the other two and sets sex to 1, 2 or 0.
            findViewById<Button>(R.id.radio1).isSelected = true
            findViewById<Button>(R.id.radio2).isSelected = false
            findViewById<Button>(R.id.radio3).isSelected = false
            filter.sex = 1
        }
        findViewById<Button>(R.id.radio2).setOnClickListener{
            findViewById<Button>(R.id.radio2).isSelected = true
            findViewById<Button>(R.id.radio1).isSelected = false
            findViewById<Button>(R.id.radio3).isSelected = false
            filter.sex = 2

        }
        findViewById<Button>(R.id.radio3).setOnClickListener{
            findViewById<Button>(R.id.radio3).isSelected = true
            findViewById<Button>(R.id.radio2).isSelected = false
            findViewById<Button>(R.id.radio1).isSelected = false
            filter.sex = 0
        }
        // Clicking through the listeners restores the selection and sex together. Any value other
        // than 1 or 2, null included, selects radio3 and sets sex to 0.
        when(filter.sex){
            1 -> findViewById<Button>(R.id.radio1).performClick()
            2 -> findViewById<Button>(R.id.radio2).performClick()
            else -> findViewById<Button>(R.id.radio3).performClick()
        }
        // 标签
        findViewById<AppCompatCheckBox>(R.id.tv1).isChecked = filter.is_play == 1
        // A tag box starts checked only when its field equals 1. Null or any other value leaves it
        // unchecked.
        findViewById<AppCompatCheckBox>(R.id.tv2).isChecked = filter.is_real == 1
        findViewById<AppCompatCheckBox>(R.id.tv3).isChecked = filter.is_newuser == 1

        findViewById<MaterialButton>(R.id.btnSure).setOnClickListener {
            val intent = Intent()
            // Checkbox changes reach the filter only here, so leaving without Sure discards them.
            filter.is_play = if (findViewById<AppCompatCheckBox>(R.id.tv1).isChecked) 1 else 0
            filter.is_real = if (findViewById<AppCompatCheckBox>(R.id.tv2).isChecked) 1 else 0
            filter.is_newuser = if (findViewById<AppCompatCheckBox>(R.id.tv3).isChecked) 1 else 0
            intent.putExtra("filter", filter)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<MaterialButton>(R.id.btnReset).setOnClickListener {
            // Reset changes only the views and the local filter. Nothing is returned until Sure is
            // pressed. The tag fields become null here, while Sure always writes 1 or 0.
            findViewById<TextView>(R.id.address).text = "全国"
            filter.city = null
            findViewById<TextView>(R.id.age).text = "不限年龄"
            filter.age = null
            findViewById<Button>(R.id.radio3).performClick()
            findViewById<AppCompatCheckBox>(R.id.tv1).isChecked = false
            filter.is_play = null
            findViewById<AppCompatCheckBox>(R.id.tv2).isChecked = false
            filter.is_real = null
            findViewById<AppCompatCheckBox>(R.id.tv3).isChecked = false
            filter.is_newuser = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. Any returned intent under request code 666 with a
        // non-empty "cityResult" replaces the city.
        if (requestCode == 666 && data != null) {
            if ( !data.getStringExtra("cityResult").isNullOrEmpty()){
                filter.city = data.getStringExtra("cityResult")
                findViewById<TextView>(R.id.address).text = filter.city
            }
        }
    }
}
