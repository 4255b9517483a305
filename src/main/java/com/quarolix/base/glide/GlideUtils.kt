/*
 * Loads images into ImageView targets through Glide's generated GlideApp request builder. Each
 * public method builds one request chain for a kind of picture: an avatar, a rounded, circular or
 * plain image, a status-dependent photo, or a background preload. Most view-bound methods first
 * return early when the view's context is a finishing Activity, force FIT_XY scaling, then pick a
 * bitmap Transformation from their arguments, night mode or a status code. Every chain maps a null
 * signature to an empty string inside an ObjectKey, so callers can change the cache key of an
 * unchanged source. The methods share no state.
 */
package com.quarolix.base.glide

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.quarolix.base.R
import com.quarolix.base.oss.ImageService
import com.quarolix.base.utils.UserUtil
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import jp.wasabeef.glide.transformations.GrayscaleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object GlideUtils {

    /**
     * Loads the avatar of uid, whose default UserUtil.getUid() is evaluated on each call, not
     * once. The source is UserUtil.getHeader(uid) wrapped by ImageService.circle or
     * ImageService.roundedCorners according to isCircle. base_head_icon serves as both placeholder
     * and error image.
     */
    @JvmStatic
    @JvmOverloads
    fun loadHead(imageView: ImageView, uid: String? = UserUtil.getUid(), signature: String? = "", isGray: Boolean = false, isCircle: Boolean = false) {
        // The context is kept only when it is an Activity, so any other context skips the
        // finishing check and the load goes ahead.
        val activity: Context? = if (imageView.context is Activity) imageView.context else null
        if (activity is Activity) {
            if (activity.isFinishing) return
        }
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // isGray takes priority over isCircle for the bitmap transform. A gray avatar is
        // center-cropped and desaturated without circle or corner cropping, while its URL still
        // follows isCircle. Otherwise the crop is a circle, or 10 dp corners on all four sides.
        val transformation = if (isGray) {
            MultiTransformation(CenterCrop(), GrayscaleTransformation())
        } else {
            MultiTransformation(CenterCrop(),
                if (isCircle) CircleCrop()
                else RoundedCornersTransformation(SizeUtils.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL))
        }
        // thumbnail(0.2f) first shows the same source at a fifth of the target size while the
        // full-size image loads.
        GlideApp.with(imageView)
                .load(
                        if (isCircle) ImageService.circle(UserUtil.getHeader(uid))
                        else ImageService.roundedCorners(UserUtil.getHeader(uid))
                )
                .thumbnail(0.2f)
                .signature(ObjectKey(signature ?: ""))
                .apply(RequestOptions.bitmapTransform(transformation))
                .error(R.drawable.base_head_icon)
                .placeholder(R.drawable.base_head_icon)
                .into(imageView)
    }

    /**
     * Loads a drawable resource id with rounded corners. Unlike the other view methods, it neither
     * checks for a finishing Activity nor changes scaleType. radius is in dp and converted to
     * pixels, so the default 10f rounds each corner by SizeUtils.dp2px(10f) pixels.
     */
    @JvmStatic
    @JvmOverloads
    fun loadNativeRoundImg(imageView: ImageView, pathId: Int, radius: Float = 10f, signature: String? = "") {
        val transformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(SizeUtils.dp2px(radius), 0, RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(imageView)
                .load(pathId)
                .apply(RequestOptions.bitmapTransform(transformation))
                .thumbnail(0.2f)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.place_img)
                .signature(ObjectKey(signature ?: ""))
                .into(imageView)
    }

    @JvmStatic
    @JvmOverloads
    fun loadRoundImg(imageView: ImageView, url: Any?, radius: Float = 10f, signature: String? = "") {
        if (imageView.context is Activity)
            if ((imageView.context as Activity).isFinishing) return
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // CenterCrop runs before the rounding, so the corners are cut on the cropped frame rather
        // than on the original bitmap's edges.
        val transformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(SizeUtils.dp2px(radius), 0, RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(imageView)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .thumbnail(0.2f)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.place_img)
                .signature(ObjectKey(signature ?: ""))
                .into(imageView)
    }

    /**
     * Uses the same guard, placeholder and error drawables as loadRoundImg. The bitmap is first
     * center-cropped, then cut to a circle.
     */
    @JvmStatic
    @JvmOverloads
    fun loadCircleImg(imageView: ImageView, url: Any?, signature: String? = "") {
        if (imageView.context is Activity)
            if ((imageView.context as Activity).isFinishing) return
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val transformation = MultiTransformation(CenterCrop(), CircleCrop())
        GlideApp.with(imageView)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .thumbnail(0.2f)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.place_img)
                .signature(ObjectKey(signature ?: ""))
                .into(imageView)
    }

    @JvmStatic
    @JvmOverloads
    fun loadImg(imageView: ImageView, url: Any?, signature: String? = "") {
        if (imageView.context is Activity)
            if ((imageView.context as Activity).isFinishing) return
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // uiMode is masked with UI_MODE_NIGHT_MASK because it also carries other type bits. In
        // dark mode a color filter is drawn over the cropped image. In any other mode only
        // CenterCrop applies.
        val transformation: Transformation<Bitmap> = if ((imageView.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            MultiTransformation(CenterCrop(), ColorFilterTransformation(Color.parseColor("#60000000")))
        } else {
            CenterCrop()
        }
        GlideApp.with(imageView)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .thumbnail(0.2f)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.place_img)
                .signature(ObjectKey(signature ?: ""))
                .into(imageView)
    }

    /**
     * status selects the transform. A status of 2 or 3 blurs the cropped image. Any other value,
     * for example 0 or 1, follows the same night-mode choice as loadImg.
     */
    @JvmStatic
    @JvmOverloads
    fun loadPhoto(imageView: ImageView, url: Any?, status: Int, signature: String? = "") {
        if (imageView.context is Activity)
            if ((imageView.context as Activity).isFinishing) return
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val transformation: Transformation<Bitmap> = if (status != 2 && status != 3) {
            if ((imageView.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                MultiTransformation(CenterCrop(), ColorFilterTransformation(Color.parseColor("#60000000")))
            } else {
                CenterCrop()
            }
        } else {
            // statuses 2 and 3 are shown blurred
            MultiTransformation(CenterCrop(), BlurTransformation(25, 5))
        }
        GlideApp.with(imageView)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .thumbnail(0.2f)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.place_img)
                .signature(ObjectKey(signature ?: ""))
                .into(imageView)
    }

    /**
     * Uses the same transform choice as loadPhoto, but the result bypasses the memory cache, so
     * each call decodes the image again. DiskCacheStrategy.ALL still keeps both the source data
     * and the transformed resource on disk.
     */
    @JvmStatic
    @JvmOverloads
    fun loadPhotoSkipMemoryCache(imageView: ImageView, url: Any?, status: Int, signature: String? = "") {
        if (imageView.context is Activity)
            if ((imageView.context as Activity).isFinishing) return
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val transformation: Transformation<Bitmap> = if (status != 2 && status != 3) {
            if ((imageView.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                MultiTransformation(CenterCrop(), ColorFilterTransformation(Color.parseColor("#60000000")))
            } else {
                CenterCrop()
            }
        } else {
            // statuses 2 and 3 are shown blurred
            MultiTransformation(CenterCrop(), BlurTransformation(25, 5))
        }
        GlideApp.with(imageView)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .thumbnail(0.2f)
                .error(R.drawable.no_img)
                .placeholder(R.drawable.place_img)
                .signature(ObjectKey(signature ?: ""))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
    }

    /**
     * Fetches url into Glide's caches with no view, size or transformation, using the given
     * context instead of an ImageView and without a finishing check. Only the signature is shared
     * with the display methods; their transformed results use different cache keys.
     */
    @JvmStatic
    @JvmOverloads
    fun preload(context: Context, url: Any?, signature: String? = "") {
        GlideApp.with(context)
                .load(url)
                .signature(ObjectKey(signature ?: ""))
                .preload()
    }
}
