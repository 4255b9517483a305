package com.quarolix.base.utils.pictureselector

import android.content.Context
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelectionModel

/**
 * PictureSelector's cache look-up: the local file Glide holds for a URL, or "" when not cached.
 */
class GlideCacheEngine private constructor() {
    fun onCachePath(context: Context, url: String): String = try {
        Glide.with(context).downloadOnly().load(url).onlyRetrieveFromCache(true).submit().get().absolutePath
    } catch (e: Exception) {
        ""
    }

    companion object {
        private val instance by lazy { GlideCacheEngine() }

        @JvmStatic
        fun createCacheEngine() = instance
    }
}

/** PictureSelector 2.7 has no cache-engine hook (its image engine reads Glide's cache), so the chain goes on unchanged. */
fun PictureSelectionModel.loadCacheResourcesCallback(engine: GlideCacheEngine) = this
