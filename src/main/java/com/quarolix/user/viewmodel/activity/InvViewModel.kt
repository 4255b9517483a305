/*
 * Holds the data and screen logic for an invitation section: it fetches invitation, invited-VIP
 * list and reward data, and it builds a province and city picker. Each network method launches a
 * coroutine, awaits a deferred call from the UserService obtained through HttpManager, and passes
 * the result to HttpUtil.handleResult. myInvVipList publishes its result through the invList
 * LiveData, while the other calls report through a caller-supplied CallBack. showAddressPicker
 * parses a bundled JSON asset off the main thread, then styles the picker with setPicker before
 * showing it.
 */
package com.quarolix.user.viewmodel.activity

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils

import com.quarolix.base.R
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.InvReward
import com.quarolix.base.bean.user.InvVipItem
import com.quarolix.base.bean.user.Invitation
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.skin.SkinManager
import com.quarolix.user.ui.fragment.InvVipFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

class InvViewModel:BaseViewModel() {

    /**
     * Each successful myInvVipList response replaces the whole value, so a new page is not
     * appended to the earlier one.
     */
    val invList=MutableLiveData<ArrayList<InvVipItem>>()

    /**
     * The caller's callback gets whatever HttpUtil.handleResult delivers for the awaited response.
     */
    fun myInvitationAsync(callBack:CallBack<Invitation>){
        launch {
            HttpUtil.handleResult(HttpManager.getInstance().getService(UserService::class.java).myInvitationAsync().await(), callBack)
        }
    }

    fun myInvVipList(search:InvVipFragment.SearchCon){
        launch {
            // The search fields go to the service in the order keyWord, page, order, filter, city.
            HttpUtil.handleResult(HttpManager.getInstance().getService(UserService::class.java).myInvVipListAsync(search.keyWord,search.page,search.order,search.filter,search.city).await(),
                object : CallBack<ArrayList<InvVipItem>>() {
                    override fun onSuccess(data: ArrayList<InvVipItem>) {
                        invList.value=data
                    }
                })
        }
    }

    /**
     * The callback receives three nulls instead of a pick when the asset yields no options or any
     * step throws.
     */
    fun showAddressPicker(activity: Activity?,
                                  selectedProvince: String,
                                  selectedCity: String, callback: AddressPicker.OnAddressPickListener){
        launch {
            try {
                // Reading and parsing the asset run on Dispatchers.IO. Building and showing the
                // picker happens after withContext returns to the launching coroutine's context.
                val options = withContext(Dispatchers.IO){
                    val options = ArrayList<Province>()
                    // AmapCity.json is read as a JSON array of provinces. Each one has adcode,
                    // name and a districts array whose entries also carry adcode and name.
                    val inputStream = activity?.assets?.open("AmapCity.json")
                    val json = ConvertUtils.toString(inputStream)
                    val jsonBean = JSONArray(json)
                    val length = jsonBean.length()
                    // A synthetic entry with code 000 and a single city of the same code and name
                    // is added before the parsed provinces, so it is always the first option.
                    val provinceAll=Province("000","全国")

                    val cityList = ArrayList<City>()
                    cityList.add(City("000","全国"))
                    provinceAll.cities=cityList
                    options.add(provinceAll)
                    for (i in 0 until length) {
                        val pjo = jsonBean.getJSONObject(i)
                        val code = pjo.getString("adcode")
                        val provinceName = pjo.getString("name")
                        val provinceBean = Province(code, provinceName)

                        val cityJa = pjo.getJSONArray("districts")
                        val cityList = ArrayList<City>()
                        val cityLen = cityJa.length()
                        for (j in 0 until cityLen) {
                            val cjo = cityJa.getJSONObject(j)
                            val cityCode = cjo.getString("adcode")
                            val cityName = cjo.getString("name")
                            val areaBean = City(cityCode, cityName)

                            cityList.add(areaBean)

                        }
                        provinceBean.cities = cityList
                        options.add(provinceBean)
                    }
                    options
                }
                if (options.isNotEmpty()) {
                    AddressPicker(activity, options).apply {
                        // With the county column hidden, only two columns remain. The weights give
                        // the province column one third of the width and the city column two
                        // thirds.
                        setHideCounty(true)
                        setColumnWeight(1 / 3f, 2 / 3f)
                        titleText = "希望对方在哪"
                        // The county is passed as an empty string because that column is hidden.
                        setSelectedItem(selectedProvince, selectedCity, "")
                        setOnAddressPickListener(callback)
                    }.also {
                        // The skin colours are applied before show, so the picker first appears
                        // already styled.
                        setPicker(it)
                        it.show() }
                } else {
                    callback.onAddressPicked(null,null,null)
                }
            } catch (ignored: Exception) {
                // A missing asset, a null activity stream or malformed JSON all end here with the
                // same null pick.
                callback.onAddressPicked(null,null,null)
            }
        }
    }

    fun setPicker(picker: WheelPicker) {
        // The accent colour is taken from SkinManager, so the picker follows the current skin
        // rather than a fixed resource colour.
        val color = SkinManager.getInstance().getColor(R.color.colorAccent)
        picker.apply {
            dividerColor = color
            cancelTextColor = color
            dividerColor = color
            labelTextColor = color
            topLineColor = color
            submitTextColor = color
            setTextColor(color)
            setTextSize(20)
        }
    }

    fun myRewardAsync(callBack: CallBack<InvReward>){
        launch {
            HttpUtil.handleResult(HttpManager.getInstance().getService(UserService::class.java).myRewardAsync().await(), callBack)
        }
    }

    /**
     * This follows the same await-then-handleResult pattern as myRewardAsync, with an untyped
     * payload.
     */
    fun getRewardAsync(callBack: CallBack<Any>){
        launch {
            HttpUtil.handleResult(HttpManager.getInstance().getService(UserService::class.java).getRewardAsync().await(), callBack)
        }
    }
}
