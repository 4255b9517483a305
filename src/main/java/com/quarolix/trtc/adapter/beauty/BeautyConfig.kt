package com.quarolix.trtc.adapter.beauty

/** Beauty filter values (levels 0-9); style 0 smooth, 1 natural. */
class BeautyConfig {
    var mBeautyStyle = 0
    var mBeautyLevel = 0
    var mWhiteLevel = 0
}
