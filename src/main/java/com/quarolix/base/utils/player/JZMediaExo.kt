package com.quarolix.base.utils.player

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The players' media engine. It was ExoPlayer-backed; ExoPlayer is not on the class path here, so it
 * plays through android.media.MediaPlayer (JiaoZi's JZMediaSystem).
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
