/*
 * Pairs a star level with a video price, both as strings.
 */
package com.quarolix.base.bean.order

data class OrderPrice(
    var star_level: String,
    var video_price: String
)
