/*
 * Lets the user pick a shop by searching AMap POIs, using a city dropdown, a business-area or
 * radius dropdown and a toolbar search field. The popups, the location callback and the search
 * listener all write the filter fields below, reset page to 1 and call getListData. getListData
 * builds a new PoiSearch from those fields and fills the adapter by refresh or load-more. Tapping
 * a row opens AddressShopActivity. A result for request 666 that carries an "item" is passed back
 * unchanged to the fragment that started this screen.
 */
package com.quarolix.order.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.BaseApplication
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderAddressPop
import kotlinx.android.synthetic.main.order_activity_create_order_address.*

class CreateOrderAddressActivity : BaseActivity() {

    // Search text for the query. It starts as the customType extra, is cleared by loadByLocation
    // unless meetType is "9", and is replaced by typed text.
    private var keyWord = ""
    // POI type filter taken from the themeType extra; it is blanked for meetType "9" and while a
    // typed search is active.
    private var typeCode = ""
    private var meetType = ""
    private var areaCode = ""
    // The business area picked in areaPop, for every page and refresh until the city changes.
    private var businessAreaCode: String? = null
    // Search radius in metres around centerPoint, used only when keyWord is empty; areaPop sets it
    // to 1000–5000 for the km choices and 10000 otherwise.
    private var bound = 10000
    // Page number sent to the query. It is reset to 1 on every new filter and incremented on
    // load-more.
    private var page = 1
    private var provinceName = "北京市"
    private var cityName = "北京城区"
    // While this is null no search bound is set, so only the city or area code limits results.
    private var centerPoint: LatLonPoint? = null

    // Created on the first city click and reused afterwards, so its callback is registered only
    // once.
    private var cityPop: CreateOrderAddressPop? = null
    private lateinit var areaPop: CreateOrderAddressPop
    private lateinit var mAdapter: BaseQuickAdapter<PoiItem, BaseViewHolder>

    private lateinit var mSearchView: SearchView

    companion object {
        /**
         * Started through the fragment with request code 666, the same code that onActivityResult
         * checks before passing a pick back.
         */
        fun start(context: Context, fragment: Fragment, themeType: String, customType: String, meetType: String) {
            val intent = Intent(context, CreateOrderAddressActivity::class.java)
            intent.putExtra("themeType", themeType)
            intent.putExtra("customType", customType)
            intent.putExtra("meetType", meetType)
            fragment.startActivityForResult(intent, 666)
        }
    }

    override fun getLayout(): Int {
        return R.layout.order_activity_create_order_address
    }

    override fun initEventAndData() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        typeCode = intent.getStringExtra("themeType") ?: ""
        keyWord = intent.getStringExtra("customType") ?: ""
        meetType = intent.getStringExtra("meetType") ?: ""

        city.setOnClickListener {
            closeSearchView()
            // Null fields in the pick leave the previous values in place.
            if (cityPop == null) {
                cityPop = CreateOrderAddressPop(this@CreateOrderAddressActivity)
                cityPop?.setCallBack {
                    it.provinceName?.let { name -> provinceName = name }
                    it.cityName?.let { name -> cityName = name }
                    it.areaCode?.let { code -> areaCode = code }
                    // A city change drops the chosen business area, so the query falls back to
                    // areaCode.
                    businessAreaCode = null
                    it.centerPoint?.let { point -> centerPoint = point }
                    city.text = String.format("%s-%s", provinceName, cityName)
                    // The label is set before queryDistrict because its callback reads area.text
                    // to choose the popup mode.
                    if (BaseApplication.locationArea?.city == cityName) {
                        area.text = "附近"
                    } else {
                        area.text = "全部商圈"
                    }
                    queryDistrict()
                    page = 1
                    mAdapter.setNewData(null)
                    getListData()
                }
            }
            cityPop?.setData(provinceName, cityName)
            cityPop?.showAsDropDown(it)
        }

        areaPop = CreateOrderAddressPop(this)
        areaPop.setCallBack {
            // Distance choices arrive through cityName, e.g. "2km" gives bound 2000; any other
            // entry counts as a business area and uses 10000 plus its centre if one is given.
            when (it.cityName) {
                "1km" -> bound = 1000
                "2km" -> bound = 2000
                "3km" -> bound = 3000
                "5km" -> bound = 5000
                else -> {
                    bound = 10000
                    it.centerPoint?.let { point -> centerPoint = point }
                }
            }

            area.text = String.format("%s-%s", it.provinceName, it.cityName)
            page = 1
            mAdapter.setNewData(null)
            // The picked area code is kept apart; the stored areaCode (the city) is left
            // unchanged for queryDistrict.
            businessAreaCode = it.areaCode
            getListData()
        }

        area.setOnClickListener {
            closeSearchView()
            // The area list is rebuilt on each open, so it matches the current city and label.
            queryDistrict()
            areaPop.showAsDropDown(it)
        }

        // The cached location is used if present. Otherwise permission is requested: on grant a
        // location fix starts, and on denial the list loads with the default fields.
        if (BaseApplication.locationArea != null) {
            loadByLocation(BaseApplication.locationArea!!)
        } else {
            PermissionHelper.requestLocation({
                BaseApplication.instance.StartLocation(AMapLocationListener {
                    city.isEnabled = true
                    // An error code of 0 counts as success; on failure the defaults are shown and
                    // loaded.
                    if (it.errorCode == 0) {
                        loadByLocation(it)
                        BaseApplication.locationArea = it
                    } else {
                        city.text = "北京市"
                        area.text = "全部商圈"
                        it.errorCode = 0
                        queryDistrict()
                        getListData()
                        ToastUtils.showShort("定位失败！，错误原因：" + it.errorInfo)
                    }
                })
                // These run right after the fix is requested; the city button stays disabled until
                // the listener above re-enables it.
                city.text = "定位中···"
                city.isEnabled = false
            }, {
                queryDistrict()
                getListData()
            })
        }
        initRecycleView()
        showLoading()
    }

    // Copies a location fix into the filter state. areaCode is set to the city name, so both the
    // district lookup and the query use that name as the area.
    fun loadByLocation(it: AMapLocation) {
        city.text = String.format("%s-%s", it.province, it.city)
        area.text = "附近"
        businessAreaCode = null
        provinceName = it.province
        cityName = it.city
        areaCode = it.city
        centerPoint = LatLonPoint(it.latitude, it.longitude)

        queryDistrict()

        if (meetType != "9") {
            keyWord = ""
        }

        getListData()
    }

    // Loads the sub-districts of the first district found for areaCode into areaPop. It uses mode
    // 2 when the label is the all-areas text, and mode 3 with the current label otherwise.
    fun queryDistrict() {
        AmapUtils.queryDistrict(this, areaCode) { result ->
            if (area.text == "全部商圈") {
                areaPop.setBusinessAreaData(2, result.district[0].subDistrict)
            } else {
                areaPop.setBusinessAreaData(3, result.district[0].subDistrict, area.text.toString())
            }
        }
    }

    private fun initRecycleView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = AddressAdapter(R.layout.order_item_create_order_address)
        recyclerView.adapter = adapter
        mAdapter = adapter

        // The listener in getListData tells refresh from load-more by refreshLayout.isLoading, so
        // both paths reuse the same query code.
        refreshLayout.setOnRefreshListener {
            page = 1
            getListData()
        }

        refreshLayout.setOnLoadMoreListener {
            page++
            getListData()
        }

        // A missing cityName on the item is filled before opening the shop page; the located point
        // is passed when a location is cached, and null otherwise.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as PoiItem
            if (BaseApplication.locationArea != null) {
                BaseApplication.locationArea?.run {
                    val locationPoint = LatLonPoint(this.latitude, this.longitude)
                    if (item.cityName.isNullOrEmpty()) {
                        item.cityName = cityName
                    }
                    AddressShopActivity.start(this@CreateOrderAddressActivity, item, locationPoint)
                }
            } else {
                if (item.cityName.isNullOrEmpty()) {
                    item.cityName = cityName
                }
                AddressShopActivity.start(this@CreateOrderAddressActivity, item, null)
            }
        }
    }

    // Runs one asynchronous page of POI search from the current fields. A picked business area
    // overrides areaCode, and results are sorted by distance and limited to the city, 10 per page.
    private fun getListData() {
        if (meetType == "9") {
            typeCode = ""
        }

        val query = PoiSearch.Query(keyWord, typeCode, businessAreaCode ?: areaCode)
        query.setPageSize(10)
        query.setPageNum(page)
        query.setDistanceSort(true)
        query.setCityLimit(true)
        query.extensions = "all"
        val poiSearch = PoiSearch(this@CreateOrderAddressActivity, query)
        if (centerPoint != null) {
            // With no keyword the circle uses bound, e.g. 2000 m after a "2km" pick; with a
            // keyword the very large radius keeps the circle from narrowing a typed search,
            // leaving the city limit.
            val r = if (keyWord.isEmpty()) bound else 999999999
            poiSearch.bound = PoiSearch.SearchBound(centerPoint, r)
        }
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
            }

            // rCode 1000 together with a non-empty list counts as success.
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                hideLoading()
                if (refreshLayout.isLoading) {
                    // During load-more, an empty or failed page ends paging with the no-more-data
                    // state.
                    if (rCode == 1000 && result != null && !result.pois.isNullOrEmpty()) {
                        refreshLayout.finishLoadMore()
                        mAdapter.addData(result.pois)
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    if (rCode == 1000 && result != null && !result.pois.isNullOrEmpty()) {
                        refreshLayout.finishRefresh()
                        mAdapter.setNewData(result.pois)
                    } else {
                        refreshLayout.finishRefresh()
                        mAdapter.setNewData(null)
                        mAdapter.setEmptyView(R.layout.base_empty_list)
                        mAdapter.emptyLayout?.findViewById<TextView?>(R.id.emptyHint)?.text = "没有找到合适的店，换个地点试试！"
                    }
                }
            }
        })
        poiSearch.searchPOIAsyn()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.find_activity_create_order_address_menu, menu)
        // mSearchView is first assigned here; closeSearchView, called from the city and area
        // clicks, depends on it.
        mSearchView = menu?.findItem(R.id.menu_search)?.actionView as SearchView
        mSearchView.isSubmitButtonEnabled = false
        mSearchView.queryHint = "输入店名/地址快速查找"
        val colorStateList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.colorBlack))
        (mSearchView.findViewById<View>(R.id.search_button) as ImageView).imageTintList = colorStateList //搜索图标设置颜色
        (mSearchView.findViewById<View>(R.id.search_close_btn) as ImageView).imageTintList = colorStateList //关闭图标设置颜色
        setMenuListener()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * 关闭searchView
     */
    fun closeSearchView(){
        // Clearing the text goes through the query listener as an empty query, which restores the
        // theme filter.
        val saText = mSearchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        saText.setText("")
        mSearchView.isIconified = true
    }

    private fun setMenuListener() {
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Submit reuses the change handling; returning false leaves SearchView's default
            // handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                onQueryTextChange(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                page = 1
                // Empty text restores the themeType filter and keyword, but reloads only if a
                // cached location exists.
                if (newText.isEmpty()) {
                    keyWord = ""
                    typeCode = intent.getStringExtra("themeType") ?: ""
                    if (BaseApplication.locationArea != null) {
                        loadByLocation(BaseApplication.locationArea!!)
                    }
                } else {
                    keyWord = newText
                    // A typed search drops the type filter so matches are by name or address
                    // alone.
                    typeCode = ""
                    getListData()
                }
                return false
            }
        })

        // Closing resets the filters without reloading the list.
        mSearchView.setOnCloseListener {
            keyWord = ""
            typeCode = intent.getStringExtra("themeType") ?: ""
            return@setOnCloseListener false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned Intent is forwarded as is with RESULT_OK, so the starting fragment receives
        // the chosen "item".
        if (requestCode == 666) {
            if (data?.getParcelableExtra<PoiItem>("item") != null) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }
}
