/*
 * Builds and shows a full-screen dialog that pages through a list of image urls. The setters only
 * store options on the instance; start() reads them once to build a dialog holding a ViewPager2
 * whose pages each hold one DiootoImageView and, when an IProgress is set, its progress view.
 * Loading is left to the loader callback, which gets each page's image view and position; the
 * progress view stays shown until that load hides it, as displayImage does. An optional IIndicator
 * is added over the pager and told the page count and position on each page change.
 */
package com.quarolix.diooto

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quarolix.diooto.interfaces.IIndicator
import com.quarolix.diooto.interfaces.IProgress

/**
 * Full-screen image previewer: pages through urls starting at position; a tap closes it.
 * Each page's big image is loaded by the loadPhotoBeforeShowBigImage callback.
 */
class Diooto(private val context: Context) {
    private var urls: List<String> = emptyList()
    private var type = 1
    private var immersive = false
    private var position = 0
    private var views: Array<View?>? = null
    private var indicator: IIndicator? = null
    private var progress: IProgress? = null
    /**
     * Called on every bind with the page's image view and adapter position; when null, pages only
     * show their progress view.
     */
    private var loader: ((DiootoImageView?, Int) -> Unit)? = null

    fun urls(urls: List<String>) = apply { this.urls = urls }
    /** Preview type; 1 is images, the only kind shown here. */
    fun type(type: Int) = apply { this.type = type }
    fun immersive(immersive: Boolean) = apply { this.immersive = immersive }
    fun position(position: Int) = apply { this.position = position }
    /** The thumbnails the urls come from (kept for callers; no zoom transition is played). */
    fun views(views: Array<View?>) = apply { this.views = views }
    fun setIndicator(indicator: IIndicator) = apply { this.indicator = indicator }
    fun setProgress(progress: IProgress) = apply { this.progress = progress }
    fun loadPhotoBeforeShowBigImage(loader: (DiootoImageView?, Int) -> Unit) = apply { this.loader = loader }

    fun start() {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // The fullscreen theme hides the status bar; clearing the flag brings it back unless
        // immersive was requested.
        if (!immersive) dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val root = FrameLayout(context)
        val pager = ViewPager2(context)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val page = FrameLayout(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                val image = DiootoImageView(parent.context)
                // A tap on any page's image dismisses the whole dialog.
                image.setOnClickListener { dialog.dismiss() }
                page.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // With no progress set, progressView stays null and the later visibility calls do
                // nothing.
                image.progressView = progress?.attach(page)
                return object : RecyclerView.ViewHolder(page) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Relies on the image being the page's first child, as added in
                // onCreateViewHolder; the progress view, if any, is added after it.
                val image = (holder.itemView as ViewGroup).getChildAt(0) as DiootoImageView
                // A recycled page may have had its progress hidden by an earlier load, so it is
                // shown again before each new load.
                image.progressView?.visibility = View.VISIBLE
                loader?.invoke(image, position)
            }

            // Urls are never handed to the pages, only positions; the loader must map a position
            // to its url itself.
            override fun getItemCount() = urls.size
        }
        root.addView(pager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        indicator?.let { ind ->
            ind.attach(root)
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Registered before the jump below, so a selection that the jump triggers also
                // reaches the indicator.
                override fun onPageSelected(position: Int) = ind.onShow(urls.size, position)
            })
        }
        // ViewPager2 clamps an out-of-range position to the last page, or ignores the call when
        // urls is empty.
        pager.setCurrentItem(position, false)
        dialog.setContentView(root)
        dialog.show()
    }
}
