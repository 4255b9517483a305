/*
 * Sends user registration and invite-binding requests, shows a province and city picker built from
 * a bundled JSON asset, applies the skin accent color to pickers, and stores the signed-in user
 * locally. Each request method launches a coroutine through BaseViewModel, gets a deferred call
 * from the UserService obtained via HttpManager, awaits it, and hands the response to HttpUtil,
 * which reports to the caller's callback.
 */
package com.quarolix.www.com.viewmodel

import android.app.Activity
import android.content.Context

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils

import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bean.user.UserProfileBeanV2
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.UserUtil
import com.quarolix.www.com.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class RegisterViewModel : BaseViewModel() {
    /**
     * Seven nullable profile fields must be present: header, nickname, birth, work, address,
     * about_purpose and about_object. If any one is null, the coroutine returns before the request
     * is sent, and the callback is never invoked.
     */
    fun register(userProfileBean: UserProfileBean, callback: CallBack<UserProfileBean>) {
        launch {
            val resultDefer = HttpManager.getInstance()
                .getService(UserService::class.java).userInformationAsync(
                    userProfileBean.id,
                    userProfileBean.sex,
                    userProfileBean.header ?: return@launch,
                    userProfileBean.nickname ?: return@launch,
                    userProfileBean.birth ?: return@launch,
                    userProfileBean.height,
                    userProfileBean.weight,
                    0,
                    userProfileBean.work ?: return@launch,
                    userProfileBean.address ?: return@launch,
                    userProfileBean.about_purpose ?: return@launch,
                    userProfileBean.about_object ?: return@launch
                )
            // await suspends this coroutine until the call finishes. handleResult then turns the
            // response into a callback outcome typed as UserProfileBean.
            HttpUtil.handleResult<UserProfileBean>(resultDefer.await(), callback)
        }
    }

    fun newRegister(
        userProfileBeanV2: UserProfileBeanV2,
        sms_code:String,
        device_id:String,
        version: String,
        channel: String,
        os_platform: String,
        os_version:String,
        callback: CallBack<Any?>
    ) {
        // All arguments are packed into one flat JSONObject and sent as a single string, unlike
        // register, which passes each field as a separate argument.
        launch {
            var v2 = JSONObject()
            v2.put("mobile_number",userProfileBeanV2.user.tel)
            v2.put("sms_code",sms_code)
            v2.put("device_id",device_id)
            v2.put("version",version)
            v2.put("channel",channel)
            v2.put("os_platform",os_platform)
            v2.put("os_version",os_version)

            v2.put("nickname",userProfileBeanV2.user?.nickname)
            v2.put("header",userProfileBeanV2.user?.header)
            // The !! on gender, and on height and weight below, throws when the user or that value
            // is null. The other profile fields are put as they are, and with org.json a null
            // value removes the key instead of storing it.
            v2.put("gender",userProfileBeanV2.user?.gender!!)
            v2.put("address",userProfileBeanV2.user?.address)
            v2.put("work",userProfileBeanV2.user?.work)
            v2.put("date_purpose",userProfileBeanV2.user?.data_peer_tags)
            v2.put("date_peer_tags",userProfileBeanV2.user?.data_peer_tags)
            v2.put("birth",userProfileBeanV2.user?.birth)
            v2.put("height",userProfileBeanV2.user?.height!!)
            v2.put("weight",userProfileBeanV2.user?.weight!!)
            val resultDefer = HttpManager.getInstance()
                .getService(UserService::class.java).newUserInfomationAsync(v2.toString())
            // handleResultV2 is used here rather than handleResult, and the payload stays untyped
            // (Any?).
            HttpUtil.handleResultV2<Any?>(resultDefer.await(), callback)
        }
    }

    fun showAddressPicker(activity: Activity?, selectedProvince: String, selectedCity: String, callback: AddressPicker.OnAddressPickListener) {
        launch {
            try {
                // Reading the asset and parsing it run on the IO dispatcher. Building the picker
                // and showing it happen afterwards, back in the launching context.
                val provinceList = withContext(Dispatchers.IO){
                    val provinceList: MutableList<Province> = ArrayList()
                    val inputStream = activity?.assets?.open("AmapCity.json")
                    val json: String = ConvertUtils.toString(inputStream)
                    // Each array element is one province with adcode, name and a districts array.
                    // Each district becomes a City, and nothing deeper is read, which matches the
                    // hidden county column.
                    val jsonArray = JSONArray(json)
                    //省
                    for (i in 0 until jsonArray.length()) {
                        val jo = jsonArray.getJSONObject(i)
                        val province = Province(jo.getString("adcode"),jo.getString("name"))
                        val cityArray = jo.getJSONArray("districts")
                        val cities : MutableList<City> = ArrayList()
                        //市
                        for (ii in 0 until cityArray.length()) {
                            val joParaent = cityArray.getJSONObject(ii)
                            val city = City(joParaent.getString("adcode"),joParaent.getString("name"))
                            cities.add(city)
                        }
                        province.setCities(cities)
                        provinceList.add(province)
                    }
                    provinceList
                }
                // An empty list, like any exception while reading or parsing (caught below), is
                // reported to the caller as a pick of three nulls instead of showing a picker.
                if (provinceList.isNotEmpty()) {
                    val picker = AddressPicker(activity, provinceList)
                    picker.setHideCounty(true)
                    // With the county hidden, only two columns remain, so the city column gets
                    // twice the width of the province column.
                    picker.setColumnWeight(1 / 3f, 2 / 3f)
                    picker.setTitleText("所在区域")
                    // The county is passed as an empty string because that column is hidden.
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
     * Applies the skin's accent color to the picker's divider, labels, top line, buttons and
     * items, and sets item text size to 20. showAddressPicker calls it before show().
     */
    fun setPicker(picker: WheelPicker) {
        val color = SkinManager.getInstance()
            .getColor(R.color.colorAccent)
        picker.setDividerColor(color)
        picker.setCancelTextColor(color)
        picker.setDividerColor(color)
        picker.setLabelTextColor(color)
        picker.setTopLineColor(color)
        picker.setSubmitTextColor(color)
        picker.setTextColor(color)
        picker.setTextSize(20)
    }

    /**
     * Runs on the IO dispatcher. It records the uid in UserUtil first, then saves a User holding
     * the id, nickname, sex and access_token as the token.
     */
    fun saveUser(it: Context, data: UserProfileBean) {
        launch {
            withContext(Dispatchers.IO) {
                UserUtil.setUid(data.id)
                val user = User()
                user.uid = data.id
                user.nickname = data.nickname
                user.sex = data.sex
                user.token = data.access_token
                user.save(it)
            }
        }
    }

    /**
     * type defaults to 0 and is forwarded unchanged. The string result reaches the callback
     * through handleResult.
     */
    fun invBindAsync(invUid: String, type: Int = 0, callback: CallBack<String>) {
        launch {

            val resultDefer = HttpManager.getInstance()
                .getService(UserService::class.java).invBindAsync(invUid,type)
            HttpUtil.handleResult(resultDefer.await(), callback)
        }
    }
}
