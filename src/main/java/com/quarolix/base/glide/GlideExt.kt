/*
 * Adds ImageView helpers that load avatars and images through GlideUtils. Only the square-avatar
 * path builds its own Glide request.
 */
package com.quarolix.base.glide

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.quarolix.base.R
import com.quarolix.base.utils.UserUtil

/** Head of uid: circular, rounded, or (isSquare) plain centre-cropped. */
fun ImageView.loadHead(uid: String?, signature: String? = "", isCircle: Boolean = false, isSquare: Boolean = false) {
    // Non-square heads are handed entirely to GlideUtils.loadHead, so scaleType stays as it was.
    if (!isSquare) return GlideUtils.loadHead(this, uid, signature, isCircle = isCircle)
    // The CenterCrop transform already crops the bitmap, so FIT_XY only fits that crop to the view
    // bounds.
    scaleType = ImageView.ScaleType.FIT_XY
    // A thumbnail at 0.2 of full size shows first. The signature turns a new header version into a
    // new cache key, and a null signature falls back to the empty key.
    GlideApp.with(this)
            .load(UserUtil.getHeader(uid))
            .thumbnail(0.2f)
            .signature(ObjectKey(signature ?: ""))
            .apply(RequestOptions.bitmapTransform(CenterCrop()))
            .error(R.drawable.base_head_icon)
            .placeholder(R.drawable.base_head_icon)
            .into(this)
}

/**
 * A plain-function form whose circle defaults to true, unlike the extension's isCircle.
 */
fun loadHead(iv: ImageView, uid: String?, headerVersion: String? = "", circle: Boolean = true) =
        GlideUtils.loadHead(iv, uid, headerVersion, isCircle = circle)

fun ImageView.loadImg(url: Any?, signature: String? = "") = GlideUtils.loadImg(this, url, signature)

fun ImageView.loadRoundImg(url: Any?, radius: Float = 10f, signature: String? = "") =
        GlideUtils.loadRoundImg(this, url, radius, signature)
