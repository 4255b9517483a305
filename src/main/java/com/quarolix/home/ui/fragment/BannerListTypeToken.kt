/*
 * Captures the generic type List<BannerBean> so that Gson can build that list from a JSON array.
 */
package com.quarolix.home.ui.fragment

import com.google.gson.reflect.TypeToken
import com.quarolix.base.bean.home.BannerBean

internal class BannerListTypeToken : TypeToken<List<BannerBean>>() {

}
