/*
 * Observes a list of banners, stores it as JSON in a disk cache under a key that includes the
 * stored user's sex, and then binds it to the fragment's banner view. The first delivery creates
 * the adapter and its click handler. Later deliveries put the new data into the existing adapter
 * and refresh it. In both cases the banner is started at the end, and the fragment must still have
 * a view, since every lookup uses view!!.
 */
package com.quarolix.home.ui.fragment

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.CacheDiskUtils
import com.google.gson.Gson
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.adapter.BannerImageAdapter
import com.quarolix.base.utils.XUtils
import com.quarolix.home.R

internal class BannerListObserver<T>(private val fragment: HomeSubFragment) :
    Observer<List<BannerBean>> {
    override fun onChanged(list: List<BannerBean>?) {

        // The cache is named "http" and is limited to 128 MiB and 9999 entries.
        var instence = CacheDiskUtils.getInstance("http", 128L * 1024 * 1024, 9999)
        var appDataBase = XDatabase.getAppDataBase(fragment.mActivity)

        // If there is no database or no user row, user is null, and the key ends in the text
        // "null".
        var user = appDataBase?.userDao()?.one()
        // The entry lasts 120 * 60 = 7200 seconds, which is two hours.
        instence.put("bannerListData1sex" + user?.sex, Gson().toJson(list), 120 * 60)
        // A missing adapter marks the first delivery for this banner view.
        if (fragment.view!!.findViewById<Banner<Any?, BannerImageAdapter<Any?>>>(R.id.banner)?.adapter == null) {
            fragment.view!!.findViewById<Banner<Any?, BannerImageAdapter<Any?>>>(R.id.banner)
                ?.setAdapter(BannerImageAdapter<Any?>(list).apply {
                    setOnBannerListener(object : OnBannerListener<Any?> {
                        override fun OnBannerClick(data: Any?, position: Int) {
                            // Only BannerBean items jump, and nothing happens once the fragment
                            // has lost its activity.
                            if (data is BannerBean) {
                                fragment
                                    .mActivity?.let { XUtils.dealUrlJump(it, data.data) }
                            }

                        }
                    })
                })
        } else {

            // The adapter is reused, so the click handler set on the first delivery stays in
            // place.
            fragment.view!!.findViewById<Banner<Any?, BannerImageAdapter<Any?>>>(R.id.banner)?.adapter?.setDatas(list)
            fragment.view!!.findViewById<Banner<Any?, BannerImageAdapter<Any?>>>(R.id.banner)?.adapter?.notifyDataSetChanged()
        }
        fragment.view!!.findViewById<Banner<Any?, BannerImageAdapter<Any?>>>(R.id.banner)?.start()
    }
}
