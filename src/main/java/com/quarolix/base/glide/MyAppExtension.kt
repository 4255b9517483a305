package com.quarolix.base.glide

import com.bumptech.glide.annotation.GlideExtension
import com.bumptech.glide.annotation.GlideOption
import com.bumptech.glide.request.BaseRequestOptions

/**
 * Glide extension that uses the {@link GlideApp Generated API}.
 *
 * <p> Make sure to annotate the classes and/or methods you add in this file with the
 * {@link GlideExtension} annotation. The {@code extensionsPackage} must match the package
 * name in your project.
 */
@GlideExtension
object MyAppExtension {
    /**
     * Upper bound in pixels for both width and height.
     */
    private const val MINI_THUMB_SIZE = 100

    // The custom method should be static.
    @GlideOption
    @JvmStatic
    fun miniThumb(options: BaseRequestOptions<*>): BaseRequestOptions<*> {
        // fitCenter keeps the aspect ratio inside the 100×100 box: a 400×200 source becomes
        // 100×50.
        return options.fitCenter().override(MINI_THUMB_SIZE)
    }
}
