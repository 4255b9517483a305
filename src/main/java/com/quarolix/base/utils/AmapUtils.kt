/*
 * Wraps two asynchronous AMap searches: a POI lookup by id and an administrative-district query.
 * Each call builds a fresh search object, attaches its listener and only then starts the async
 * request. Results therefore reach the caller later through a callback, never as a return value.
 * The POI path filters the result itself, while the district path hands the caller's listener to
 * the SDK unchanged.
 */
package com.quarolix.base.utils

import android.content.Context
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearch.OnDistrictSearchListener
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener

object AmapUtils {

    /**
     * 根据poiId，查询相关信息
     * @param context Context?
     * @param poiId String?
     * @param callBack Function1<PoiItem, Unit>
     */
    @JvmStatic
    fun poiSearchById(context: Context?, poiId: String?, callBack: (PoiItem) -> Unit) {
        // A null poiId makes the whole call a no-op: no search object is created and callBack
        // never fires.
        poiId?.let {
            val poiSearch = PoiSearch(context, null)
            poiSearch.setOnPoiSearchListener(object : OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {

                }

                override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
                    // callBack runs only when rCode is 1000 and poiItem is non-null; any other
                    // outcome is dropped silently, so the caller receives no failure signal.
                    if (rCode == 1000) {
                        poiItem?.let {
                            callBack.invoke(poiItem)
                        }
                    }

                }

            })
            poiSearch.searchPOIIdAsyn(poiId)
        }

    }

    /**
     * 查询行政区域经纬度信息
     * @param context Context?
     * @param keywords String
     * @param callback OnDistrictSearchListener
     */
    fun queryDistrict(context: Context?, keywords :String, subLive:Int = 2, callback: OnDistrictSearchListener) {
        val districtSearch = DistrictSearch(context)
        val districtSearchQuery = DistrictSearchQuery()
        districtSearchQuery.keywords = keywords
        districtSearchQuery.isShowBoundary =false
        districtSearchQuery.run {
           subDistrict = subLive //查询的下级行政区级数
        }
        districtSearch.query = districtSearchQuery
        districtSearch.setOnDistrictSearchListener(callback)
        districtSearch.searchDistrictAsyn() // 设置完成监听器后，异步调用行政区查询的接口，获取查询结果
    }
}
