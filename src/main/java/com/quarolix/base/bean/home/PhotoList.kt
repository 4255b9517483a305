/*
 * A user's photo list with VIP flag and photo count, built on PaySure.
 */
package com.quarolix.base.bean.home

import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.pay.PaySure

data class PhotoList(
    var is_user_vip: Int,
    var photo_num: Int,
    var data_val: ArrayList<Photo>
) : PaySure()
