/*
 * Lets the user either pick a place on a map and return it to the caller, or view a place passed
 * in by the caller, depending on the boolean "sendLocation" extra. In pick mode, a POI search near
 * the user's location or the camera centre fills a paged list, and search-box input tips narrow
 * the keyword and type. Moving the map starts a new search around the new centre. Selecting a row
 * sets poiItem, which the send button returns as extras. Shared fields page, keyWord, typeCode and
 * needSearch connect the search box, list, pull-to-refresh and camera listener to the single
 * search() routine.
 */
package com.quarolix.message.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.BaseApplication
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.message.R
import com.quarolix.message.utils.NavigationUtils
import kotlinx.android.synthetic.main.picker_activity_map_picker.*

class MapPickerActivity : BaseActivity() {

    // Read from the intent before initMap and initIntent run, because both branch on it: true
    // gives the search-and-pick screen, false the read-only view of a given place.
    private var mSendLocation = false
    // The currently selected POI. The adapter compares each row against it to show the check icon,
    // and btnSend returns nothing while it is null.
    var poiItem: PoiItem? = null
        private set

    // Created on the first search() call and reused afterwards; later calls only swap its query,
    // and the camera listener re-runs it with a new bound.
    private var poiSearch: PoiSearch? = null

    override fun getLayout(): Int {
        return R.layout.picker_activity_map_picker
    }

    // Rows show the check icon only for the item equal to poiItem, so any change of selection
    // needs a full rebind. The subtitle puts the distance first only when it is positive: distance
    // 120, adName "A" and snippet "B" give "120m|AB", while distance 0 gives "AB".
    val mAdapter = object : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.picker_item_place) {
        override fun convert(helper: BaseViewHolder, item: PoiItem) {
            helper.setVisible(R.id.iconView, poiItem == item)
            helper.setText(R.id.title, item.title)
            if (item.distance > 0) {
                helper.setText(R.id.subtitle, item.distance.toString() + "m|" + item.adName + item.snippet)
            } else {
                helper.setText(R.id.subtitle, item.adName + item.snippet)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The map view must receive the saved state here so it can restore itself; the other
        // lifecycle overrides below forward to it the same way.
        mMapView.onCreate(savedInstanceState)
    }


    override fun initEventAndData() {

        mSendLocation = intent.getBooleanExtra("sendLocation", false)

        initMap()

        initIntent()

        btnBack.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            onBackPressed()
        }
        // Drops a marker at the current camera centre, then returns the selected POI's
        // coordinates, the map's maximum zoom level and its title and snippet joined by ",,". That
        // is the same separator initIntent splits the "locDesc" extra on.
        btnSend.setOnClickListener {
            if (poiItem != null) {
                val marker = MarkerOptions()

                marker.position(LatLng.CREATOR.let {
                    LatLng(
                        mMapView.map!!.cameraPosition.target.latitude,
                        mMapView.map!!.cameraPosition.target.longitude
                    )
                })

                marker.icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.picker_map_local_mark)
                )

                mMapView.map!!.addMarker(marker)
                val intent = Intent()
                intent.putExtra("latitude", poiItem?.latLonPoint?.latitude)
                intent.putExtra("longitude", poiItem?.latLonPoint?.longitude)
                intent.putExtra("mapview", mMapView.map!!.maxZoomLevel)
                intent.putExtra("street", "${poiItem?.title},,${poiItem?.snippet}")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // needSearch is cleared before moving the camera, so the resulting camera-finish event
        // skips its area search and the list keeps the tapped item. The full notify moves the
        // check icon to the new row.
        mAdapter.setOnItemClickListener { adapter, _, i ->
            poiItem = adapter.data[i] as PoiItem
            poiItem?.latLonPoint?.let {
                needSearch = false
                mMapView.map.moveCamera(
                    CameraUpdateFactory.changeLatLng(
                        LatLng(it.latitude, it.longitude)
                    )
                )
            }

            adapter.notifyDataSetChanged()
        }


    }


    // Sets up the screen for the mode. Pick mode only sizes the map area, since initMap has
    // already wired the list and search. View mode hides all picking controls and shows a fixed
    // marker at the passed coordinates.
    private fun initIntent() {
        if (mSendLocation) {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelOffset(R.dimen.location)
            )
            mapholder.layoutParams = params
        } else {
            btnSend.visibility = View.INVISIBLE
            val myLocation = intent
            adTitle.visibility = View.VISIBLE
            adSubtitle.visibility = View.VISIBLE
            iconView.visibility = View.VISIBLE
            bmap_center_icon.visibility = View.GONE
            list.visibility = View.GONE
            search_view.visibility = View.GONE

            // The map fills the app screen height minus 100 dp, leaving room for the address title
            // and subtitle.
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getAppScreenHeight()
                    - SizeUtils.dp2px(100f)
            )
            mapholder.layoutParams = params

            titleTv.text = "位置信息"

            // A missing coordinate defaults to 0.0, so without extras the marker and camera go to
            // latitude 0, longitude 0.
            val latitude = myLocation.getDoubleExtra("latitude", 0.0)
            val longitude = myLocation.getDoubleExtra("longitude", 0.0)

            // "a,,b" splits into ["a", "b"], giving a title and a subtitle. Text without ",,"
            // yields a single element, so only the title is set, and more than two parts also
            // leave the subtitle unset.
            val address = myLocation.getStringExtra("locDesc")?.split(",,")

            adTitle.text = address?.get(0)
            if (address != null && address.size == 2) {
                adSubtitle.text = address[1]
            }
            iconView.setOnClickListener {

                val available = NavigationUtils.getAvailable(this)

                // Offers the first two entries from NavigationUtils.getAvailable. The tapped
                // button's label text decides which NavigationUtils guide method receives the
                // passed coordinates; a label matching neither check does nothing.
                ChoiceDialog.newInstance(
                    available[0], available[1])
                    .setOnClickListener(View.OnClickListener { button ->
                        if (button is TextView) {
                            val name = button.text
                            if (name.contains("高德")) {
                                NavigationUtils.gaodeGuide(
                                    this@MapPickerActivity,
                                    latitude,
                                    longitude
                                )
                            } else if (name.contains("腾讯")) {
                                NavigationUtils.tencentGuide(
                                    this@MapPickerActivity,
                                    latitude,
                                    longitude
                                )
                            }
                        }
                    }).show(supportFragmentManager)

            }

            val latLng = LatLng(latitude, longitude)

            // Zoom 15 with no tilt or bearing, animated over 500 ms; the same update is reused
            // when the address title is tapped to re-centre.
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(latLng, 15f, 0f, 0f)
            )

            mMapView.map.animateCamera(cameraUpdate, 500, null)

            val marker = MarkerOptions()
            marker.position(latLng)
            marker.icon(
                BitmapDescriptorFactory.fromResource(
                    R.drawable.picker_map_local_mark)
            )
            // Clears the map before adding the marker, so exactly one marker shows the passed
            // place.
            mMapView.map.clear()

            mMapView.map.addMarker(marker)

            adTitle.setOnClickListener { mMapView.map.animateCamera(cameraUpdate, 500, null) }
        }


        // Bound in both modes; see turnBack for how view mode enables the location layer on
        // demand.
        define_my_location.setOnClickListener { turnBack() }

    }

    private fun initMap() {
        val mAMap = mMapView.map

        mAMap.mapType = AMap.MAP_TYPE_NORMAL

        val mUiSettings = mAMap.uiSettings

        mUiSettings.isZoomControlsEnabled = false

        //显示定位
        mAMap.isMyLocationEnabled = mSendLocation

        mUiSettings.isMyLocationButtonEnabled = false //设置默认定位按钮是否显示，非必需设置。

        // Both modes start at zoom 15, the same level the camera updates below use.
        mMapView.map.moveCamera(CameraUpdateFactory.zoomTo(15f))

        if (mSendLocation) {
            setMyLocationStyle()

            list.layoutManager = LinearLayoutManager(this)
            list.adapter = mAdapter

            // The first search has an empty keyword and type, so it lists places near the user's
            // location or the camera centre. Because keyWord is empty on page 1, its first result
            // is also auto-selected.
            search()

            search_view.visibility = View.VISIBLE

            search_view.setIconifiedByDefault(false)

            search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submitting only selects the first row of an already loaded first page and
                    // centres on it without a new search. Returning false lets the SearchView
                    // carry out its default handling.
                    if (!mAdapter.data.isEmpty() && page == 1) {
                        poiItem = mAdapter.data[0]
                        poiItem?.latLonPoint?.let {
                            needSearch = false
                            mMapView.map.moveCamera(
                                CameraUpdateFactory.changeLatLng(
                                    LatLng(it.latitude, it.longitude)
                                )
                            )
                        }

                        // A full rebind moves the selected icon to row 0.
                        mAdapter.notifyDataSetChanged()
                    }

                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Tips are restricted to the city held by BaseApplication.locationArea and
                    // biased toward the user's location, or the camera centre when there is no
                    // location fix yet.
                    val inputquery = InputtipsQuery(
                        newText,
                        BaseApplication.locationArea?.city
                    )

                    inputquery.cityLimit = true
                    inputquery.location = LatLonPoint(
                        mMapView.map.myLocation?.latitude
                            ?: mMapView.map.cameraPosition.target.latitude,
                        mMapView.map.myLocation?.longitude
                            ?: mMapView.map.cameraPosition.target.longitude
                    )
                    val inputTips = Inputtips(this@MapPickerActivity, inputquery)
                    // Each tip response restarts at page 1 with the typed text as keyword. When
                    // code 1000 comes back with at least one tip, the first tip's type code
                    // narrows the search; otherwise the type is cleared and the search runs on the
                    // keyword alone.
                    inputTips.setInputtipsListener { tips, i ->
                        page = 1
                        keyWord = newText ?: ""
                        typeCode = ""
                        if (i == 1000 && !tips.isNullOrEmpty()) {
                            typeCode = tips[0].typeCode
                            search()

                        } else {
                            search()
                        }
                    }
                    inputTips.requestInputtipsAsyn()
                    return false
                }
            })

            // Refresh reloads page 1, which replaces the list. Load-more asks for the next page,
            // which onPoiSearched appends.
            refreshLayout.setOnRefreshListener {
                page = 1
                search()
            }
            refreshLayout.setOnLoadMoreListener {

                page += 1
                search()
            }

        }
    }

    // Shared search state. needSearch suppresses exactly one camera-driven search and is set back
    // to true after every camera-finish event. page decides whether results replace or extend the
    // list.
    var needSearch = true
    var page = 1
    var keyWord = ""
    var typeCode = ""

    // Builds a 10-per-page, distance-sorted, city-limited query from the shared keyword, type and
    // page, centred on the user's location or the camera target. It then starts an async search
    // and re-registers both the result listener and the camera listener on each call.
    fun search() {

        val query = PoiSearch.Query(
            keyWord,
            typeCode,
            BaseApplication.locationArea?.cityCode)
        query.pageSize = 10
        query.pageNum = page
        query.isDistanceSort = true
        query.isCityLimit = true
        query.setLocation(
            LatLonPoint(
                mMapView.map.myLocation?.latitude
                    ?: mMapView.map.cameraPosition.target.latitude,
                mMapView.map.myLocation?.longitude
                    ?: mMapView.map.cameraPosition.target.longitude
            )
        )
        if (poiSearch == null) {
            poiSearch = PoiSearch(this, query)
        } else if (poiSearch != null) {
            poiSearch?.query = query
        }

        val onPoiSearchListener = object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(searchedItem: PoiItem?, index: Int) {
                // Only a first-page search may change the selection, so paging never moves the
                // map.
                if (page == 1) {
                    poiItem = searchedItem
                    poiItem?.latLonPoint?.let {

                        needSearch = false

                        mMapView.map.moveCamera(
                            CameraUpdateFactory.changeLatLng(
                                LatLng(it.latitude, it.longitude)
                            )
                        )
                    }

                }

            }

            // The loading spinner and any refresh or load-more indicator are always dismissed
            // first, whatever the outcome.
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                loading.visibility = View.GONE
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                }
                if (refreshLayout.isLoading) {
                    refreshLayout.finishLoadMore()
                }

                if (rCode == 1000 && result != null && !result.pois.isNullOrEmpty()) {
                    status.visibility = View.GONE
                    // Auto-selection happens only for the empty-keyword nearby search. A keyword
                    // search leaves poiItem as it was.
                    if (keyWord.isEmpty() && page == 1) {
                        poiItem = result.pois[0]
                        poiItem?.latLonPoint?.let {

                            needSearch = false
                            mMapView.map.moveCamera(
                                CameraUpdateFactory.changeLatLng(
                                    LatLng(it.latitude, it.longitude)
                                )
                            )

                        }
                    }
                    // Re-enabled here after the camera listener disabled it when the area search
                    // started.
                    btnSend.isEnabled = true
                    if (page == 1) {
                        mAdapter.setNewData(result.pois)
                    } else {
                        mAdapter.addData(result.pois)
                    }
                    list.visibility = View.VISIBLE
                } else {
                    // A failed or empty response shows the error text only when page 1 has nothing
                    // to display. A failed load-more keeps the rows already loaded.
                    if (page == 1 && (mAdapter.data == null || mAdapter.data.isEmpty())) {
                        status.setText(R.string.picker_internalerror)
                        status.visibility = View.VISIBLE
                        list.visibility = View.INVISIBLE
                    }
                }

            }

        }

        poiSearch?.setOnPoiSearchListener(onPoiSearchListener)
        poiSearch?.searchPOIAsyn()

        // Each search() call replaces this listener. When needSearch is true, finishing a camera
        // move reruns the current query from page 1, bounded around the new centre, and disables
        // sending until results arrive.
        mMapView.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (needSearch) {
                    btnSend.isEnabled = false
                    page = 1
                    poiSearch?.query?.pageNum = 1
                    poiSearch?.bound = PoiSearch.SearchBound(
                        LatLonPoint(
                            mMapView.map.cameraPosition.target.latitude,
                            mMapView.map.cameraPosition.target.longitude
                        ), 0
                    )
                    poiSearch?.searchPOIAsyn()
                    loading.visibility = View.VISIBLE
                }
                // Reset unconditionally, so a caller that cleared needSearch before moving the
                // camera suppresses only that one move.
                needSearch = true
            }

            override fun onCameraChange(p0: CameraPosition?) {
            }
        })


    }


    private fun setMyLocationStyle() {
        val myLocationStyle = MyLocationStyle()

        myLocationStyle.showMyLocation(true)
        //定位图标
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory
                .fromResource(R.drawable.map_ic_location)
        )

        // One semi-transparent colour is used for both the accuracy circle's fill and its outline.
        val fillColor = Color.parseColor("#4c3d83e6")
        myLocationStyle.radiusFillColor(fillColor)
        myLocationStyle.strokeColor(fillColor)

        mMapView.map.setMyLocationStyle(myLocationStyle)
    }

    // In view mode the location layer starts off, so it is enabled here first. The camera moves
    // only if a location fix already exists, so an early tap may only turn the layer on.
    private fun turnBack() {
        if (!mSendLocation) {
            mMapView.map.isMyLocationEnabled = true
            setMyLocationStyle()
        }

        if (mMapView.map.myLocation != null) {
            val latLng = LatLng(
                mMapView.map.myLocation.latitude,
                mMapView.map.myLocation.longitude
            )

            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(latLng, 15f, 0f, 0f)
            )

            mMapView.map.animateCamera(cameraUpdate, 500, null)
        }
    }


    // Forwards each lifecycle event to the map view, which needs them to manage its rendering and
    // resources.
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

}
