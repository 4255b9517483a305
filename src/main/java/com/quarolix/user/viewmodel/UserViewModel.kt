/*
 * Runs user-profile network calls in coroutines started with `launch`. Each call fetches a
 * `UserService` from `HttpManager`, awaits its deferred result and passes the response to
 * `HttpUtil.handleResult`. Most methods report through a caller-supplied `CallBack`, but
 * `getMyUserDetail` and `releasePhoto` publish their successful data into the `userDetail` and
 * `photos` LiveData fields instead. `showAddressPicker` parses a bundled province and city JSON
 * asset on the IO dispatcher, builds an `AddressPicker`, styles it through `setPicker` and shows
 * it.
 */
package com.quarolix.user.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.quarolix.base.R
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.user.UploadPhoto
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.skin.SkinManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class UserViewModel : BaseViewModel() {
    /**
     * Written only by getMyUserDetail on success, so observers see the latest profile the server
     * returned.
     */
    val userDetail = MutableLiveData<UserDetail>()
    /**
     * Written only by releasePhoto on success.
     */
    val photos = MutableLiveData<UploadPhoto>()
    fun getMyUserDetail() {
        launch {
            val response =
                HttpManager.getInstance().getService(UserService::class.java).myUserInfoAsync()
                    .await()
            // Only onSuccess is overridden here, so anything other than success is left entirely
            // to HttpUtil.handleResult and the CallBack defaults.
            HttpUtil.handleResult(response, object : CallBack<UserDetail>() {
                override fun onSuccess(data: UserDetail) {
                    userDetail.value = data
                }
            })
        }
    }

    fun updateHead(callBack: CallBack<String>) {
        launch {
            val response =
                HttpManager.getInstance().getService(UserService::class.java).headerUpdateAsync()
                    .await()
            HttpUtil.handleResult(response, callBack)
        }
    }

    fun getSocialAndPhotoMoney(callBack: CallBack<SocialPhotoBean>) {
        //社交时长和照片收费
        launch {
            // The literal "00" is passed through as the only argument.
            val response =
                HttpManager.getInstance().getService(UserService::class.java).getSocialAndPhotoMoney("00")
                    .await()
            HttpUtil.handleResult(response, callBack)
        }
    }
    fun updateSocialAndPhotoMoney(money:String,callBack: CallBack<String>){
        launch {
            // The body is a one-property JSON string; for example, money "20" is sent as
            // {"social_money":"20"}.
            val response =
                HttpManager.getInstance().getService(UserService::class.java)
                    .UpdateSocialAndPhotoMoney(JsonObject().apply { addProperty("social_money",money) }.toString())
                    .await()
            HttpUtil.handleResult(response, callBack)
        }
    }
    fun releasePhoto(photo_img: String, type: Int) {
        launch {
            // The third argument is fixed at 0 for every upload.
            val response =
                HttpManager.getInstance().getService(UserService::class.java)
                    .releasePhotoAsync(photo_img, type, 0)
                    .await()
            // On success a short toast is shown first, then the returned UploadPhoto is published
            // to photos.
            HttpUtil.handleResult(response,object :CallBack<UploadPhoto>(){
                override fun onSuccess(data: UploadPhoto) {
                    ToastUtils.showShort("上传成功")
                    photos.value = data
                }

            })
        }
    }

    fun resetFirePhoto(callBack:CallBack<Any>){
        launch {
            val response =HttpManager.getInstance().getService(UserService::class.java).resetFirePhotoAsync().await()
            HttpUtil.handleResult(response,callBack)
        }
    }

    fun showAddressPicker(
        activity: Activity?,
        selectedProvince: String,
        selectedCity: String,
        callback: AddressPicker.OnAddressPickListener
    ) {
        launch {
            try {
                // Reading the asset and parsing the JSON run on Dispatchers.IO. Only the finished
                // province list comes back to the launch context, where the picker is built.
                val provinceList = withContext(Dispatchers.IO) {
                    val data = ArrayList<Province>()
                    // With a null activity the safe calls hand null to ConvertUtils.toString. Any
                    // failure that follows is caught below and reported as a null pick.
                    val json = ConvertUtils.toString(activity?.assets?.open("AmapCity.json"))
                    val jsonBean = JSONArray(json)
                    // Expects an array of provinces, each with adcode, name and a districts array
                    // of cities that also have adcode and name. A missing key throws
                    // JSONException, which the catch handles.
                    for (i in 0 until jsonBean.length()) {
                        val entity = jsonBean.getJSONObject(i)
                        val province = Province(entity.getString("adcode"), entity.getString("name"))
                        val cityBeans = entity.getJSONArray("districts")
                        val cities = ArrayList<City>()
                        for (j in 0 until cityBeans.length()) {
                            val cityBean = cityBeans.getJSONObject(j)
                            val city = City(
                                cityBean.getString("adcode"),
                                cityBean.getString("name")
                            )
                            cities.add(city)
                        }
                        province.setCities(cities)
                        data.add(province)
                    }
                    data
                }
                // An empty array shows no picker and reports the same three nulls as a failure
                // does.
                if (provinceList.isNotEmpty()) {
                    val pickerData = AddressPicker(activity, provinceList)
                    // With the county column hidden, only the province and city columns remain,
                    // splitting the width one third to two thirds.
                    pickerData.setHideCounty(true)
                    pickerData.setColumnWeight(1f / 3, 2f / 3)
                    pickerData.setTitleText("所在区域")
                    // The county is passed as an empty string because its column is hidden.
                    pickerData.setSelectedItem(selectedProvince, selectedCity, "")
                    pickerData.setOnAddressPickListener(callback)
                    setPicker(pickerData)
                    pickerData.show()
                } else {
                    callback.onAddressPicked(null, null, null)
                }
            } catch (e: Exception) {
                // A missing asset, malformed JSON or any other exception ends here, so the
                // listener must accept null arguments.
                callback.onAddressPicked(null, null, null)
            }
        }
    }

    /**
     * Applies the skin's accent colour to the picker's text, lines, label and buttons, and sets
     * the text size to 20. It is internal so other pickers in the module can share the styling.
     */
    internal fun setPicker(picker: WheelPicker) {
        val color = SkinManager.getInstance().getColor(R.color.colorAccent)
        picker.dividerColor = color
        picker.cancelTextColor = color
        picker.dividerColor = color
        picker.labelTextColor = color
        picker.setTopLineColor(color)
        picker.submitTextColor = color
        picker.setTextColor(color)
        picker.setTextSize(20)
    }

    /**
     * The fields are sent positionally in the order the service expects. The third argument is
     * always an empty string.
     */
    fun save(userDetail: UserDetail, callback: CallBack<UserProfileBean>) {

        launch {
            // When annual_income is null, a fixed default string is sent in its place, so the
            // field is never sent as null.
            val response =
                HttpManager.getInstance().getService(UserService::class.java).userInformationAsync(
                    userDetail.id,
                    userDetail.sex,
                    "",
                    userDetail.nickname,
                    userDetail.birth,
                    userDetail.height,
                    userDetail.weight,
                    userDetail.is_hidden_qq_wechat,
                    userDetail.work,
                    userDetail.address,
                    userDetail.about_purpose,
                    userDetail.about_object,
                    userDetail.user_info,
                    userDetail.my_qq,
                    userDetail.my_wechat,
                    annual_income = userDetail.annual_income ?: "保密"
                ).await()
            HttpUtil.handleResult(response, callback)
        }
    }
}
