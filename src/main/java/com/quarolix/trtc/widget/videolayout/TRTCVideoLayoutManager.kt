/*
 * Keeps a list of Cell tiles keyed by user id and stream type. Each tile is a FrameLayout holding
 * a TXCloudVideoView, a centred label, a quality text and a volume bar. allocCloudVideoView and
 * recyclerCloudViewView add and remove cells. Every change to the list, the mode or the view size
 * ends in relayout, which sizes and positions all cells through margins inside this FrameLayout.
 * The label, volume and quality updates only touch a user's stream-type-0 cell.
 */
package com.quarolix.trtc.widget.videolayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The video tiles of a call, one per user and stream. Float mode (1): one tile fills the view and
 * the others float small at the right, a tap on a small tile makes it the big one. Grid mode (2):
 * tiles in two columns. A tap on the big tile (or on any tile in grid mode) goes to bigViewListener.
 */
class TRTCVideoLayoutManager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * userId here is already passed through key(), so a null or empty id is stored under
     * mySelfUserId.
     */
    private inner class Cell(val userId: String?, val streamType: Int) {
        val layout = FrameLayout(context)
        val videoView = TXCloudVideoView(context)
        val label = TextView(context).apply { setTextColor(Color.WHITE); visibility = View.GONE }
        val quality = TextView(context).apply { setTextColor(Color.GREEN); textSize = 10f }
        val volume = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100; visibility = View.GONE }

        init {
            layout.addView(videoView, LayoutParams(-1, -1))
            layout.addView(label, LayoutParams(-2, -2, Gravity.CENTER))
            layout.addView(quality, LayoutParams(-2, -2, Gravity.TOP or Gravity.START))
            // A full-width bar 8 px high at the bottom, hidden until the first volume update.
            layout.addView(volume, LayoutParams(-1, 8, Gravity.BOTTOM))
            layout.setOnClickListener {
                if (mode == MODE_FLOAT && this !== bigCell()) {
                    // chosenBig may outlive its cell; bigCell ignores it once the cell is no
                    // longer in the list.
                    chosenBig = this
                    relayout()
                } else {
                    mBigViewListener?.onClick(this@TRTCVideoLayoutManager)
                }
            }
        }
    }

    private val cells = ArrayList<Cell>()
    private var chosenBig: Cell? = null
    private var mode = MODE_FLOAT
    private var mySelfUserId: String? = null
    private var mBigViewListener: OnClickListener? = null
    val bigViewListener: OnClickListener?
        get() = mBigViewListener

    fun setBigViewListener(listener: OnClickListener) {
        mBigViewListener = listener
    }

    fun setMySelfUserId(userId: String?) {
        mySelfUserId = userId
    }

    /** Switches between float and grid mode and returns the new mode. */
    fun switchMode(): Int {
        mode = if (mode == MODE_FLOAT) MODE_GRID else MODE_FLOAT
        relayout()
        return mode
    }

    fun allocCloudVideoView(userId: String?, streamType: Int): TXCloudVideoView {
        // A known user and stream gets its existing view back, so repeated calls never add
        // duplicate tiles.
        findCell(userId, streamType)?.let { return it.videoView }
        val cell = Cell(key(userId), streamType)
        cells.add(cell)
        addView(cell.layout)
        relayout()
        return cell.videoView
    }

    fun findCloudViewView(userId: String, streamType: Int): TXCloudVideoView? = findCell(userId, streamType)?.videoView

    fun recyclerCloudViewView(userId: String?, streamType: Int) {
        val cell = findCell(userId, streamType) ?: return
        cells.remove(cell)
        // If the removed cell was the big one, bigCell picks a replacement on the relayout below.
        removeView(cell.layout)
        relayout()
    }

    /** With video off, the user's big-stream tile shows label instead of the picture. */
    fun updateVideoStatus(userId: String?, label: String, enableVideo: Boolean) {
        findCell(userId, 0)?.run {
            this.label.text = label
            this.label.visibility = if (enableVideo) View.GONE else View.VISIBLE
            videoView.visibility = if (enableVideo) View.VISIBLE else View.INVISIBLE
        }
    }

    fun updateAudioVolume(userId: String, volume: Int) {
        findCell(userId, 0)?.volume?.run {
            visibility = View.VISIBLE
            progress = volume
        }
    }

    /** quality: 1 excellent to 5 bad, 6 down, 0 unknown. */
    fun updateNetworkQuality(userId: String, quality: Int) {
        // Out-of-range values are clamped: 9 shows the mark for 6, and -1 shows the empty text for
        // 0.
        findCell(userId, 0)?.quality?.text = QUALITY[quality.coerceIn(0, 6)]
    }

    fun hideAllAudioVolumeProgressBar() {
        for (cell in cells) cell.volume.visibility = View.GONE
    }

    /**
     * A null or empty id means the local user; while mySelfUserId is unset, that resolves to null.
     */
    private fun key(userId: String?) = if (userId.isNullOrEmpty()) mySelfUserId else userId

    private fun findCell(userId: String?, streamType: Int) = cells.firstOrNull { it.userId == key(userId) && it.streamType == streamType }

    /**
     * The big tile in float mode is the tapped tile if it is still present, else the first tile
     * not owned by mySelfUserId, else the first tile. With no cells the result is null.
     */
    private fun bigCell() = chosenBig?.takeIf { it in cells } ?: cells.firstOrNull { it.userId != mySelfUserId } ?: cells.firstOrNull()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so the new width and height are in place when relayout runs; relayout returns
        // early while either is 0.
        post { relayout() }
    }

    private fun relayout() {
        val w = width
        val h = height
        if (w == 0 || h == 0) return
        val big = bigCell()
        // Two columns are used once there are at least 2 cells. For example, 3 cells in 1080×1920
        // give rows = 2 and 540×960 tiles, with the third at left 0 and top 960.
        val cols = if (cells.size > 1) 2 else 1
        val rows = (cells.size + cols - 1) / cols
        var small = 0
        cells.forEachIndexed { i, cell ->
            cell.layout.layoutParams = when {
                mode == MODE_GRID -> LayoutParams(w / cols, h / rows).apply {
                    leftMargin = i % cols * (w / cols)
                    topMargin = i / cols * (h / rows)
                }
                cell === big -> LayoutParams(w, h)
                else -> LayoutParams(w / 3, h / 4).apply {
                    leftMargin = w - w / 3 - w / 30
                    topMargin = h / 8 + small++ * (h / 4 + w / 30)
                }
            }
        }
        // Raises the small tiles above the full-size big tile, which would otherwise cover any
        // small tile added before it.
        if (mode == MODE_FLOAT) for (cell in cells) if (cell !== big) cell.layout.bringToFront()
    }

    companion object {
        const val MODE_FLOAT = 1
        const val MODE_GRID = 2
        private val QUALITY = arrayOf("", "▮▮▮▮▮", "▮▮▮▮", "▮▮▮", "▮▮", "▮", "✕")
    }
}
