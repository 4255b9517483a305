/*
 * Binds theme items into a list with two item types. Type 0 loads a static cover with Glide as the
 * top drawable of the item's text view. Type 1 decodes an SVGA animation from a URL and plays it,
 * and falls back to the same static cover when decoding fails. Each bound view is tagged with its
 * item, and every async callback compares that tag by identity before it touches the view. This
 * means a result that arrives after the holder was recycled for another item is dropped.
 */
package com.quarolix.home.ui.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.glide.GlideApp
import com.quarolix.home.R
import java.net.MalformedURLException
import java.net.URL

internal class ThemeAdapter(private val parser: SVGAParser, private val fragment: HomeSubFragment) :
    BaseMultiItemQuickAdapter<ThemeItem, BaseViewHolder>() {

    /**
     * ThemeItem.itemType picks the layout: 0 uses the plain layout, and 1 uses the layout that
     * holds the SVGA view.
     */
    init {
        addItemType(0, R.layout.base_order_item_theme_list)

        addItemType(1, R.layout.base_order_item_theme_list_ani)

    }

    override fun convert(helper: BaseViewHolder, item: ThemeItem) {
        // The tag is set before any load starts, so late callbacks can check whether this holder
        // still shows this item.
        helper.itemView.setTag(R.id.tv_theme_item, item)
        when (item.itemType) {
            0 -> {
                // override with one value sizes the cover to 55dp in both width and height.
                GlideApp.with(fragment).asDrawable().load(item.pro_cover)
                    .override(SizeUtils.dp2px(55f)).into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // Identity comparison: an equal but different item bound later still
                            // counts as stale.
                            if (helper.itemView.getTag(R.id.tv_theme_item) !== item) return
                            helper.getView<TextView>(R.id.tv_theme_item)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    null,
                                    resource,
                                    null,
                                    null
                                )
                            helper.getView<TextView>(R.id.tv_theme_item).text =
                                item.pro_name
                        }

                        // The drawable is taken off the text view when Glide releases it.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            helper.getView<TextView>(R.id.tv_theme_item)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                        }
                    })
            }
            1 -> {
                val svgaImg = helper.getView<SVGAImageView>(R.id.svgaImg)

                // Unlike type 0, the name is shown at once instead of waiting for an image.
                helper.setText(R.id.tv_theme_item, item.pro_name)
                val completion = object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Stale result: this holder now shows another item, so the decoded
                        // animation is not applied.
                        if (helper.itemView.getTag(R.id.tv_theme_item) !== item) return
                        // Visibility is restored because onError may have hidden this view while
                        // it showed an earlier item.
                        svgaImg.visibility = View.VISIBLE
                        svgaImg.setVideoItem(videoItem)
                        svgaImg.startAnimation()
                        // The callback is set after playback starts, and each completed decode
                        // sets it again.
                        svgaImg.setCallback(object : SVGACallback {
                            // replay the animation ten seconds after it finishes
                            override fun onFinished() {
                                svgaImg.postDelayed({
                                    svgaImg.startAnimation()
                                }, 10000)
                            }

                            override fun onPause() {}

                            override fun onRepeat() {}

                            override fun onStep(frame: Int, percentage: Double) {

                            }
                        })
                    }

                    // fall back to the static cover when the animation can't be loaded
                    override fun onError() {
                        // The same staleness check as above, so a failed decode for an old item
                        // cannot hide another item's animation.
                        if (helper.itemView.getTag(R.id.tv_theme_item) !== item) return
                        // The animation view is hidden so only the text view with its cover
                        // drawable shows.
                        svgaImg.visibility = View.GONE
                        GlideApp.with(fragment).asDrawable().load(item.pro_cover)
                            .override(SizeUtils.dp2px(55f)).into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                // The cover may load after the holder has been recycled, so the
                                // tag is checked again.
                                if (helper.itemView.getTag(R.id.tv_theme_item) !== item) return
                                helper.getView<TextView>(R.id.tv_theme_item)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        null,
                                        resource,
                                        null,
                                        null
                                    )

                                helper.getView<TextView>(R.id.tv_theme_item).text =
                                    item.pro_name
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                helper.getView<TextView>(R.id.tv_theme_item)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                            }
                        })
                    }
                }
                // A pro_video_cover that is not a well-formed URL throws here, and the item falls
                // back to its static cover.
                try {
                    // decodeFromURL reports through completion, either onComplete with the entity
                    // or onError.
                    parser.decodeFromURL(URL(item.pro_video_cover), completion)
                } catch (e: MalformedURLException) {
                    // This call runs at once during binding, so the tag check inside onError
                    // passes for this item.
                    completion.onError()
                }

            }
        }
    }

}
