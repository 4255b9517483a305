package com.quarolix.base.skin

import android.content.res.Resources

/**
 * description:   用于缓存插件包的 Resources 和 包名
 */
class SkinCache(val skinResources: Resources,val skinPackageName: String)
