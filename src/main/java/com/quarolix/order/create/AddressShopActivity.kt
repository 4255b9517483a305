/*
 * Shows the details of a PoiItem passed in the "item" extra and hands it back to the caller as the
 * result when the submit button is pressed. start launches the screen for a result and can also
 * pass a "location". When that location is present, an asynchronous DistanceSearch replaces the
 * first distance text with a route distance. Banner photos play between onStart and onStop. The
 * phone, address and website rows open a dialer, a map screen or a browser.
 */
package com.quarolix.order.create

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.Photo
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.quarolix.base.glide.GlideUtils
import com.youth.banner.Banner
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.adapter.BannerImageAdapter
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.order.R
import kotlinx.android.synthetic.main.order_activity_address_shop.*
import kotlin.random.Random

class AddressShopActivity : BaseActivity() {


    override fun getLayout(): Int {
        return R.layout.order_activity_address_shop
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionUtil.setImmersion(this)
        // The toolbar padding is set after super.onCreate because the synthetic toolbar lookup
        // needs the layout from getLayout to be in place by then.
        super.onCreate(savedInstanceState)
        ImmersionUtil.setPaddingSmart(this,toolbar as View)
    }

    override fun initEventAndData() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Without an "item" extra, every view stays as the layout defines it, and only the
        // toolbar's close action is wired.
        val item = intent?.getParcelableExtra<PoiItem>("item")


        if (item != null) {

            collapsingToolbar.title = item.title
            collapsingToolbar.setExpandedTitleColor(0xffffffff.toInt())
            collapsingToolbar.setCollapsedTitleTextColor(SkinManager.getInstance().getColor(R.color.colorBlack))


            initBanner(item)
            name.text = item.title
            type.text = item.typeDes
            // First text comes from the PoiItem's own distance field. The route distance replaces
            // it if the search below succeeds.
            distance.text = String.format("%sm", item.distance)
            if (item.poiExtension.opentime.isNotEmpty()) {
                openTime.visibility = View.VISIBLE
                openTime.text = item.poiExtension.opentime
            }

            // If the rating string does not parse, a random value from 0 up to just under 3 is
            // used: nextInt(3) gives 0 to 2, and nextFloat adds a fraction below 1.
            ratingBar.rating = item.poiExtension.getmRating().toFloatOrNull()
                ?: (Random.nextInt(3) + (Random.nextFloat()))

            val location = intent?.getParcelableExtra<LatLonPoint>("location");
            if (location != null) {
                val distanceSearch = DistanceSearch(this)
                distanceSearch.setDistanceSearchListener(object :
                    DistanceSearch.OnDistanceSearchListener {
                    override fun onDistanceSearched(
                        distanceResult: DistanceResult,
                        errorCode: Int
                    ) {
                        // Only errorCode 1000 is handled. Any other code leaves the first distance
                        // text in place.
                        if (errorCode == 1000) {
                            val results = distanceResult.distanceResults
                            // This local Float shadows the distance view, so the view is reached
                            // through this@AddressShopActivity. Example: 2500 becomes "2km"
                            // because the kilometre value is truncated, 800 becomes "800m", and
                            // exactly 1000 stays "1000m" because the test is strictly greater.
                            val distance = results[0].distance
                            distance.apply {
                                if (this > 1000) {
                                    this@AddressShopActivity.distance.text =
                                        String.format("%skm", (this / 1000f).toInt())
                                } else {
                                    this@AddressShopActivity.distance.text =
                                        String.format("%sm", this.toInt())
                                }
                            }
                        }
                    }

                })
                val query = DistanceSearch.DistanceQuery()
                query.addOrigins(location)
                query.destination = item.latLonPoint
                query.type = 0
                distanceSearch.calculateRouteDistanceAsyn(query)
            }
            // Loads a static map image centred on the POI with a marker on the same point. Each
            // coordinate pair is given as longitude, then latitude.
            GlideUtils.loadImg(
                picture_iv, String.format(
                    "https://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=17&size=750*300&markers=large,0x07c160,:%s,%s&key=YOUR_AMAP_KEY",
                    item.latLonPoint.longitude, item.latLonPoint.latitude,
                    item.latLonPoint.longitude, item.latLonPoint.latitude
                )
            )

            loc_desc.text = String.format("%s%s", item.adName, item.snippet)
            if (item.tel.isNotEmpty()) {
                tel_layout.visibility = View.VISIBLE
                phone_desc.text = item.tel
                tel_layout.setOnClickListener { _ ->

                    val telList = item.tel.split(";").toTypedArray()
                    // Several numbers separated by semicolons open a choice dialog that dials the
                    // one picked. A single number opens a confirm dialog that dials only on the
                    // positive button.
                    if (telList.size > 1) {
                        DialogUtil.showSingleChoiceDialog(this, "拨打电话？",
                            telList, 0, DialogInterface.OnClickListener { dialog, which ->
                                val intent = Intent(Intent.ACTION_DIAL)
                                val data = Uri.parse("tel:${telList[which]}")
                                intent.data = data
                                startActivity(intent)
                                dialog.dismiss()
                            })
                    } else {
                        DialogUtil.showAlertDialog(this,
                            "提示", "拨打电话？", item.tel, null, false, false, null, false,
                            DialogInterface.OnClickListener { _, which ->
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    val intent = Intent(Intent.ACTION_DIAL)
                                    val data = Uri.parse("tel:${item.tel}")
                                    intent.data = data
                                    startActivity(intent)
                                }
                            })
                    }
                }

            }

            // The map screen gets the address text currently shown in loc_desc, which was built
            // from adName followed by snippet.
            loc_layout.setOnClickListener {
                val latitude = item.latLonPoint.latitude;
                val longitude = item.latLonPoint.longitude
                JumpUtil.jumpMapActivity(latitude, longitude, loc_desc.text.toString())
            }
            msg_layout.setOnClickListener {
                // An empty website makes the click do nothing.
                if (item.website.isNotEmpty()) {
                    val uri: Uri = Uri.parse(item.website)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }

            // Returns the same PoiItem under the "item" key with RESULT_OK, the same extra name
            // that start uses.
            btnSubmit.setOnClickListener {
                val intent = Intent()
                intent.putExtra("item", item)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    /**
     * The cast types banner for Photo items so the adapter can be set. Together with the calls in
     * onStart and onStop, playback runs only while the activity is visible.
     */
    private fun initBanner(item: PoiItem) {

        (banner as Banner<Photo, BannerImageAdapter<Photo>>).setAdapter(BannerImageAdapter(item.photos))
        banner.start()
    }

    override fun onStart() {
        super.onStart()
        banner.start()
    }

    override fun onStop() {
        super.onStop()
        banner.stop()
    }

    companion object {
        /**
         * Request code 666 is what the caller receives in onActivityResult. location may be null,
         * and then no route distance is requested.
         */
        fun start(context: Activity, item: PoiItem, location: LatLonPoint?) {
            val intent = Intent(context, AddressShopActivity::class.java)
            intent.putExtra("item", item)
            intent.putExtra("location", location)
            context.startActivityForResult(intent, 666)
        }
    }


}
