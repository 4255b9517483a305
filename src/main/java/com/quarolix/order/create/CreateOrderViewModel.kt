/*
 * Backs an order-creation screen: it loads a theme list from a disk cache or the network, past
 * order info and banners, and passes order, price and call-signature requests to the HTTP
 * services. Each request runs in a coroutine started with launch. Each result either goes into a
 * LiveData field or is handed to the caller's CallBack through handleResult. The theme list is
 * shared between init, which reads the cached JSON, and fetchThemeList, which writes a fresh copy
 * back to the cache. A province and city picker is also built from a bundled JSON asset on the IO
 * dispatcher.
 */
package com.quarolix.order.create

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils

import com.blankj.utilcode.util.CacheDiskUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarolix.base.R
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.OrderPrice
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil.handleResult
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.vm.SafetyVerifyViewModel

import java.util.Arrays
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

class CreateOrderViewModel : SafetyVerifyViewModel() {

    /**
     * Filled only when getBanner succeeds, so it holds no value until that is called.
     */
    val bannerListData = MutableLiveData<List<BannerBean>>()
    val themeList: MutableLiveData<ThemeList>
    val hisOrderInfoList: MutableLiveData<ArrayList<OrderInfo>>

    init {
        val data = MutableLiveData<ThemeList>()
        try {
            // Opens the disk cache named "http" with a 128 MiB size limit (1024 * 1024 * 128 =
            // 134,217,728 bytes) and a limit of 9999 entries; fetchThemeList opens it with the
            // same settings.
            val diskUtils = CacheDiskUtils.getInstance("http", 1024 * 1024 * 128, 9999)
            val temp = diskUtils.getString("themeList")
            // A missing or empty cached string falls back to the network, and so does any
            // exception thrown here, such as malformed cached JSON.
            if (!temp.isNullOrEmpty()) {
                val type = object : TypeToken<ThemeList>() {}.type
                data.value = Gson().fromJson(temp, type)
            } else {
                fetchThemeList()
            }
        } catch (e: Exception) {
            fetchThemeList()
        }
        themeList = data

        val data2 = MutableLiveData<ArrayList<OrderInfo>>()
        // The order-history request starts as soon as the view model is created, and data2 gets a
        // value only when the call succeeds.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java).hisOrderInfoListAsync().await().handleResult(CallBack.Builder({
                data2.value = it
            }))
        }
        hisOrderInfoList = data2
    }

    fun fetchThemeList() {
        launch {
            HttpManager.getInstance().getService(OrderService::class.java).getThemeListAsync().await().handleResult(CallBack.Builder(
                    {
                        // Reopens the same cache as init so that the next view model created can
                        // read the list without a network call.
                        val diskUtils = CacheDiskUtils.getInstance("http", 1024 * 1024 * 128, 9999)
                        // Stores the list as JSON for 10 * 60 = 600 seconds, so a cached copy
                        // older than ten minutes is fetched again.
                        diskUtils.put("themeList", Gson().toJson(it), 10 * 60)
                        themeList.value = it
                    }
            ))
        }
    }

    /** Fetches the theme list again (add-theme button); proType and source are not sent. */
    fun requestProList(proType: Int, source: String) = fetchThemeList()

    /** Fetches the theme list again so vip_level is current (dialogs call it on resume). */
    fun getThemeList_2() = fetchThemeList()

    /**
     * Requests banners with the fixed argument 2, and the result goes only into bannerListData.
     */
    fun getBanner() {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getBannerAsync(2).await().handleResult(
                    CallBack.Builder(
                            {
                                bannerListData.value = it
                            }
                    ))
        }
    }

    /**
     * 下单
     */
    fun placeOrder(orderInfo: OrderInfo, diy_name: String, callBack: CallBack<PaySure>, sign: String? = null) {
        // Items are sent as Arrays.toString text, so items {1, 2} becomes "[1, 2]". The city name
        // is sent as null when poiItem is null, and pay_sign is sent only when a sign is given.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java).placeOrderAsync(
                    orderInfo.object_uid,
                    Arrays.toString(orderInfo.items),
                    diy_name,
                    orderInfo.pro_txt,
                    orderInfo.poiid,
                    orderInfo.poiItem?.cityName,
                    orderInfo.address_note,
                    orderInfo.start_time,
                    orderInfo.end_time,
                    orderInfo.duration,
                    orderInfo.sex_type,
                    orderInfo.number,
                    orderInfo.demand,
                    orderInfo.anonymous,
                    orderInfo.reward_price,
                    pay_sign = sign
            ).await().handleResult(callBack)
        }
    }

    /**
     * 下单
     */
    fun placeOrder(address: String, reward_price: String, anonymous: Int, callBack: CallBack<String>) {
        // This simpler overload sends only the address, price and anonymous flag, and hands the
        // String result to the caller.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java).placeOrderAsync(address, reward_price, anonymous).await().handleResult(callBack)
        }
    }

    /**
     * The callback receives three nulls if building the picker fails, so callers must handle a
     * null pick.
     */
    fun showAddressPicker(activity: Activity?, selectedProvince: String, selectedCity: String, callback: AddressPicker.OnAddressPickListener) {
        launch {
            try {
                val provinces = withContext(Dispatchers.IO) {
                    val provinces: ArrayList<Province> = ArrayList()
                    val `is` = activity?.assets?.open("AmapCity.json")
                    val jsonStr = ConvertUtils.toString(`is`)
                    val result = JSONArray(jsonStr)
                    val length = result.length()
                    // A placeholder province with code "000", holding one city with the same code
                    // and name, is added first, so the top row of the wheel is an unrestricted
                    // choice.
                    val all = Province("000", "不限地区")
                    val cities = ArrayList<City>()
                    cities.add(City("000", "不限地区"))
                    all.cities = cities
                    provinces.add(all)
                    // Each top-level JSON entry becomes a province built from its name and adcode,
                    // and its districts array becomes that province's cities. For example, an
                    // entry with three districts gives a province with three cities.
                    for (i in 0 until length) {
                        val jsonObject = result.getJSONObject(i)
                        val cityName = jsonObject.getString("name")
                        val cityCode = jsonObject.getString("adcode")
                        val citys = jsonObject.getJSONArray("districts")
                        val cities2 = ArrayList<City>()
                        val cityLength: Int = citys.length()
                        for (j in 0 until cityLength) {
                            val jsonObject2 = citys.getJSONObject(j)
                            cities2.add(City(jsonObject2.getString("adcode"), jsonObject2.getString("name")))
                        }
                        val province = Province(cityCode, cityName)
                        province.cities = cities2
                        provinces.add(province)
                    }
                    provinces
                }
                if (provinces.isNotEmpty()) {
                    val picker = AddressPicker(activity, provinces)
                    // Hiding the county column leaves two wheels, which is why only two column
                    // weights are set and the county passed to setSelectedItem is empty.
                    picker.setHideCounty(true)
                    picker.setColumnWeight(1 / 3f, 2 / 3f) //将屏幕分为三份，省级和地级的比例为1:2

                    picker.setTitleText("希望对方在哪")
                    picker.setSelectedItem(selectedProvince, selectedCity, "")
                    picker.setOnAddressPickListener(callback)
                    // Applies the skin colours before show so that the picker first appears
                    // already styled.
                    setPicker(picker)
                    picker.show()
                } else {
                    callback.onAddressPicked(null, null, null)
                }
            } catch (e: Exception) {
                // Any exception while reading or parsing the asset, or while building the picker,
                // is reported to the callback as a null pick instead of being thrown.
                callback.onAddressPicked(null, null, null)
            }
        }
    }

    private fun setPicker(picker: WheelPicker) {
        // One accent colour from the current skin is used for the dividers, labels, buttons and
        // text, and the text size is set to 20.
        val color = SkinManager.getInstance().getColor(R.color.colorAccent);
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
     * Optional filters default to null, and the caller's callback receives the resulting price
     * array.
     */
    fun proPriceListAsync(proType: Int, pro_id: String? = null, pro_length: Int? = null, is_drink: Int? = null, callBack: CallBack<Array<OrderPrice>>) {
        launch {
            HttpManager.getInstance().getService(OrderService::class.java).proPriceListAsync(proType, pro_id, pro_length, is_drink).await().handleResult(callBack)
        }
    }

    /**
     * The sign defaults to null; the user signature for the other user and order is delivered only
     * through the callback.
     */
    fun getUserSigAsync(otherUid: String?, orderId: String?, callBack: CallBack<UserSig>, sign: String? = null) {
        launch {
            HttpManager.getInstance().getService(TrtcService::class.java).getUserSigAsync(otherUid, orderId, sign).await().handleResult(callBack)
        }
    }


}
