package com.quarolix.base.bean.user

import com.quarolix.base.bean.find.Photo

/**
 * The album: photo count and photos.
 */
data class UploadPhoto(
    var photo_num: Int = 0,
    var photo_val: ArrayList<Photo> = arrayListOf()
)
