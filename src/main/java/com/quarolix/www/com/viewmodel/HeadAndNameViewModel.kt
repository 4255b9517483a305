/*
 * Backs a profile-setup screen with server requests, local saving of the user, copying of an asset
 * to disk and a province/city picker. Each method starts a coroutine on the view model's scope and
 * gets a service from HttpManager. It awaits the response and passes it to a caller-supplied
 * callback, mostly through HttpUtil.handleResult. Blocking work (saving the local User, copying an
 * asset, parsing the city JSON) runs on Dispatchers.IO through withContext, and callbacks run back
 * on the launching context. The class keeps no fields, so the calls share no state and need no
 * order.
 */
package com.quarolix.www.com.viewmodel

import android.app.Activity
import android.content.Context

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.util.ConvertUtils

import com.blankj.utilcode.util.LogUtils
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.home.VideoTips
import com.quarolix.base.bean.user.CheckOrder
import com.quarolix.base.bean.user.PayBean
import com.quarolix.base.bean.user.RegisterShowUserBean
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.UserUtil
import com.quarolix.www.com.R

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

class HeadAndNameViewModel : BaseViewModel() {


    /**
     * Stores the uid through UserUtil, then writes a User built from the profile's id, nickname,
     * sex and access_token. Both steps run on the IO dispatcher, and the Context stays captured
     * until the coroutine ends.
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
     * Sends the whole profile in one request; height and weight pass through as they are, and the
     * eighth positional argument is always 0.
     */
    fun register(
        userProfileBean: UserProfileBean,
        callback: CallBack<UserProfileBean>
    ) {
        // A null header, nickname, birth, work, address, about_purpose, about_object or
        // annual_income goes as "", the request's own default.
        launch {
            HttpManager.getInstance().getService(UserService::class.java)
                .userInformationAsync(
                    userProfileBean.let { it.id }, userProfileBean.let { it.sex },
                    userProfileBean.let { it.header ?: "" },
                    userProfileBean.let { it.nickname ?: "" },
                    userProfileBean.let { it.birth ?: "" },
                    userProfileBean.let { it.height }, userProfileBean.let { it.weight }, 0,
                    userProfileBean.let { it.work ?: "" },
                    userProfileBean.let { it.address ?: "" },
                    userProfileBean.let { it.about_purpose ?: "" },
                    userProfileBean.let { it.about_object ?: "" },
                    annual_income = userProfileBean.let { it.annual_income ?: "" })
                .await().let {
                    // The method never reads the response itself; HttpUtil.handleResult alone
                    // decides how the callback is reached.
                    HttpUtil.handleResult(it, callback)
                }
        }
    }

    /**
     * inputName goes to the server unchanged, with no trimming or empty check here, so an empty
     * name is sent as is.
     */
    fun nicknameUnique(inputName: String, callback: CallBack<Any>) {
        launch {
            HttpManager.getInstance().getService(UserService::class.java)
                .nicknameUnique(inputName)
                .await().let {
                    HttpUtil.handleResult(it, callback)
                }
        }
    }

    /**
     * Unlike the other requests, this one reads the response itself. Only a successful response
     * with a non-null body reaches onSuccess. A failed response or an empty body ends with no
     * callback at all.
     */
    fun getVideoTipsAsync(callBack: CallBack<VideoTips>){
        launch {
          val response =  HttpManager.getInstance().getService(HomeService::class.java)
                .getVideoTipsAsync()
                .await()

            if(response.isSuccessful){
                response.body()?.let {
                    callBack.onSuccess(it)
                }
            }
        }
    }

    /**
     * Copies the asset at oldPath to the file at newPath on the IO dispatcher. FileOutputStream
     * replaces any existing file there. The callback gets the File only when the copy succeeds.
     * Any exception is logged under the tag "file", and the callback is then skipped.
     */
    fun copyFilesAssets(
        context: Context,
        oldPath: String,
        newPath: String,
        callback: (File) -> Unit
    ) {
        launch {
           val file=  withContext(Dispatchers.IO) {
                try {
                    context.assets.open(oldPath).use { inputStream: InputStream ->
                    val fos = File(newPath)
                    FileOutputStream(fos).use { byteArrayOutputStream ->
                    val buffer = ByteArray(1024)
                    var byteCount = 0
                    // read returns the number of bytes read, or -1 at the end. Keeping that count
                    // makes write copy only the filled part of the buffer. For example, a
                    // 2500-byte asset is read as 1024, 1024 and 452 bytes, then -1.
                    while (inputStream.read(buffer).also {
                            byteCount = it
                        } != -1) {// 循环从输入流读取 buffer字节
                        byteArrayOutputStream.write(buffer, 0, byteCount)// 将读取的输入流写入到输出流
                    }
                    byteArrayOutputStream.flush()
                    inputStream.close()
                    byteArrayOutputStream.close()
                    }
                    // fos is the value of the use block and so becomes the result of withContext.
                    fos
                    }
                } catch (e: Exception) {
                    LogUtils.eTag("file", e)
                    null
                }
            }
            file?.let {
                callback(it)
            }
        }
    }


    /**
     * All device and token values are forwarded unchanged, nulls included, together with the fixed
     * platform value "android".
     */
    fun secVerifyLogin(
        opToken: String?, operator: String?, token: String?, bingdingCode: String?,
        deviceBrand: String?,
        androidId: String?,
        sysModel: String?,
        sysVersion: String?,
        callBack: CallBack<UserProfileBean>
    ) {
        launch {
            HttpManager.getInstance().getService(UserService::class.java).secVerifyLoginAsync(
                opToken,
                operator,
                token,
                bingdingCode,
                deviceBrand,
                androidId,
                sysModel,
                sysVersion,
                "android"
            ).await().let {
                HttpUtil.handleResult(it, callBack)
            }
        }
    }

    /**
     * Passes the order number and phone through unchanged, and the result reaches the callback
     * only through handleResult.
     */
    fun getPayOrderStatus(order_no: String?, tel: String?, callBack: CallBack<CheckOrder>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getPayOrderStatus(
                order_no, tel
            ).await().let {
                HttpUtil.handleResult(it, callBack)
            }
        }
    }

    fun getPayOrderURL(order_no: String?, tel: String, sex: Int, callBack: CallBack<PayBean>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getPayOrderURL(
                order_no, tel, sex
            ).await().let {
                HttpUtil.handleResult(it, callBack)
            }
        }
    }

    /**
     * sex and platType are forwarded as given, with no range check here.
     */
    fun getRecommendedpeer(
        sex: Int,
        platType: String,
        callBack: CallBack<RegisterShowUserBean>
    ) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getRecommendedpeer(
                sex, platType
            ).await().let {
                HttpUtil.handleResult(it, callBack)
            }
        }
    }

    /**
     * json读取工作放在协程IO线程执行
     */
    fun showAddressPicker(
        activity: Activity?, selectedProvince: String, selectedCity: String,
        callback: AddressPicker.OnAddressPickListener
    ) {
        //如果找不到address的json文件，不走picker
        launch {
            // The try covers both parsing and picker setup. A missing asset, malformed JSON or a
            // missing key therefore ends in onAddressPicked(null, null, null) instead of a crash.
            try {
                val data = withContext(Dispatchers.IO) {
                    val datas = ArrayList<Province>()
                    val inputStream: InputStream? = activity?.assets?.open("AmapCity.json")
                    // convert InputStream to String
                    val json: String = ConvertUtils.toString(inputStream)
                    // Expects a top-level array of provinces, each with adcode, name and a
                    // districts array whose objects have adcode and name. Deeper levels are not
                    // read. For example, one province with two districts yields one Province
                    // holding two City entries.
                    val data = JSONArray(json)
                    val len = data.length()
                    for (i in 0 until len) {
                        val jObj = data.getJSONObject(i)
                        val province = Province(jObj.getString("adcode"), jObj.getString("name"))
                        val cityList = jObj.getJSONArray("districts")
                        val listCity = ArrayList<City>()
                        val cityLen = cityList.length()
                        for (j in 0 until cityLen) {
                            val cityObject = cityList.getJSONObject(j)
                            val city = City(
                                cityObject.getString("adcode"),
                                cityObject.getString("name")
                            )
                            listCity.add(city)
                        }
                        province.cities = listCity
                        datas.add(province)
                    }
                    datas
                }

                // An empty array is reported the same way as an error, with all three values null.
                if (data.isNotEmpty()) {
                    val picker = AddressPicker(activity, data)
                    // With the county column hidden only two columns remain. The weights give the
                    // province column one third of the width and the city column two thirds.
                    picker.setHideCounty(true)
                    picker.setColumnWeight(1 / 3f, 2 / 3f)//省级宽度:市级宽度

                    picker.setTitleText("所在区域")
                    // The county is passed as empty because its column is hidden.
                    picker.setSelectedItem(selectedProvince, selectedCity, "")
                    picker.setOnAddressPickListener(callback)
                    // Styling is applied before show so the picker first appears with the skin
                    // colors.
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
     * Takes the accent color from the current skin and applies it to the dividers, top line,
     * labels, item text and both buttons, and sets the text size to 20.
     */
    fun setPicker(picker: WheelPicker) {
        val color: Int = SkinManager.getInstance().getColor(R.color.colorAccent)
        picker.setDividerColor(color)
        picker.cancelTextColor = color
        picker.dividerColor = color
        picker.labelTextColor = color
        picker.topLineColor = color
        picker.submitTextColor = color
        picker.textColor = color
        picker.textSize = 20
    }


}
