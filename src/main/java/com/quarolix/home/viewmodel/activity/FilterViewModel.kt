/*
 * Shows two-level wheel pickers from `AddressPicker`. The region picker parses an asset JSON of
 * provinces and cities on the IO dispatcher, puts a nationwide entry first and then shows the
 * picker. The age picker builds minimum and maximum age columns in memory. Both pickers get the
 * same colors and text size from `setPicker` before `show`. The region picker passes three nulls
 * to the callback instead of showing anything when the data is empty or any step throws.
 */
package com.quarolix.home.viewmodel.activity

import android.app.Activity
import android.graphics.Color

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils

import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.skin.SkinManager
import com.quarolix.home.R

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * 筛选页 viewmodel
 */
class FilterViewModel : BaseViewModel() {

    /**
     * 弹两级城市选择器
     */
    fun showAddressPicker(activity: Activity?, selectedProvince: String, selectedCity: String, callback: AddressPicker.OnAddressPickListener) {
        // Parsing runs inside `withContext(Dispatchers.IO)`, and the picker is built only after
        // that block returns, back in the coroutine's launching context.
        launch {
            try {
                // 获取解析后的地址数据源
                val data = withContext(Dispatchers.IO) {
                    val data: ArrayList<Province> = ArrayList()
                    val stream: InputStream? = activity?.assets?.open("AmapCity.json")
                    // kotlin读取json文件
                    val json = ConvertUtils.toString(stream)
                    // Each top-level element must have `adcode`, `name` and a `districts` array
                    // whose objects have `adcode` and `name`. A missing key throws, and the catch
                    // below then discards the whole list.
                    val array = JSONArray(json)

                    // 遍历获取所有省份的信息
                    for (i in 0 until array.length()) {
                        // 拿到当前这个对象
                        val cityObj: JSONObject = array.getJSONObject(i)
                        // 省级
                        val adcode = cityObj.getString("adcode")
                        val name = cityObj.getString("name")
                        val province = Province(adcode, name)

                        // 市级
                        val districtsArr = cityObj.getJSONArray("districts")
                        val cities: ArrayList<City> = ArrayList()
                        for (j in 0 until districtsArr.length()) {
                            val obj = districtsArr.getJSONObject(j)
                            cities.add(City(obj.getString("adcode"), obj.getString("name")))
                        }
                        province.setCities(cities)

                        data.add(province)
                    }

                    data
                }

                // An empty array yields an empty list, which goes to the null callback rather than
                // an empty picker.
                if (data.isNotEmpty()) {
                    // 加一级“不限”
                    val province = Province("000", "全国")
                    val cities: ArrayList<City> = ArrayList()
                    cities.add(City("001", "全国"))
                    province.setCities(cities)
                    // Index 0 makes the nationwide entry the first row. Its single city repeats
                    // the name, so picking it returns "全国" for both levels.
                    data.add(0, province)

                    // 弹出选择器
                    val picker = AddressPicker(activity, data)
                    picker.setHideCounty(true)
                    picker.setColumnWeight(1 / 3f, 2 / 3f) //省级、地级比例
                    picker.setTitleText("所在区域")
                    // The third argument is empty because the county column is hidden.
                    picker.setSelectedItem(selectedProvince, selectedCity, "")
                    picker.setOnAddressPickListener(callback)
                    setPicker(picker)
                    picker.show()
                } else {
                    callback.onAddressPicked(null, null, null)
                }
            } catch (e: Exception) {
                callback.onAddressPicked(null, null, null)
            }
        }
    }

    /**
     * Both pickers call this after their own settings and before `show`, so the styling is in
     * place when the dialog appears.
     */
    private fun setPicker(picker: WheelPicker) {
        picker.setTopLineColor(SkinManager.getInstance().getColor(R.color.line_deep_color))
        picker.setDividerColor(SkinManager.getInstance().getColor(R.color.line_deep_color))
        picker.setSubmitTextColor(Color.parseColor("#38abed"))
        picker.setTextColor(Color.parseColor("#333333"))
        picker.setCancelTextColor(Color.parseColor("#333333"))
        picker.setLabelTextColor(Color.parseColor("#333333"))
        picker.setTextSize(20)
    }

    /**
     * 弹出年龄选择器
     */
    fun showAgePicker(activity: Activity, selectedProvince: String, selectedCity: String, callback: AddressPicker.OnAddressPickListener) {
        val data: ArrayList<Province> = ArrayList()
        // The range 18..41 gives 24 first-column rows, and 41 is labelled "40+".
        for (i in 18..41) {
            val province = Province(i.toString(), if (i == 41) "40+" else "$i")
            val cities: ArrayList<City> = ArrayList()
            // Each second column starts at the row's own age, so the maximum can never be below
            // the minimum. For example, row 30 gets 30..41 (12 entries), and row 41 gets only
            // "40+".
            for (j in i..41) {
                cities.add(City(j.toString(), if (j == 41) "40+" else "$j"))
            }
            province.setCities(cities)
            data.add(province)
        }

        // 弹出选择器
        val picker = AddressPicker(activity, data)
        picker.setHideCounty(true)
        picker.setColumnWeight(.5f, .5f) //两列比例
        picker.setTitleText("")
        // Here `selectedProvince` and `selectedCity` carry the preselected minimum and maximum age
        // labels.
        picker.setSelectedItem(selectedProvince, selectedCity, "")
        picker.setOnAddressPickListener(callback)
        setPicker(picker)
        picker.show()
    }
}
