/*
 * Plays a parsed SVGA gift animation in the activity's gift view and shows that view with its
 * close button while it runs. When playback finishes, the callback hides both views again and asks
 * the activity to refresh. Parse errors are ignored.
 */
package com.quarolix.message.tim

import android.view.View
import android.widget.ImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.message.R

class GiftParseCompletion(private val activity: TimChatActivity) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        activity.findViewById<SVGAImageView>(R.id.giftShowView).setVideoItem(videoItem)
        activity.findViewById<SVGAImageView>(R.id.giftShowView).startAnimation()
        activity.findViewById<SVGAImageView>(R.id.giftShowView).callback = object : SVGACallback {
            override fun onFinished() {
                activity.findViewById<SVGAImageView>(R.id.giftShowView).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.giftCloseBtn).visibility = View.GONE
                activity.refresh()
            }

            override fun onPause() {
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
        // Both views are made visible only after playback has started, and onFinished hides
        // exactly these two.
        activity.findViewById<SVGAImageView>(R.id.giftShowView).visibility = View.VISIBLE
        activity.findViewById<ImageView>(R.id.giftCloseBtn).visibility = View.VISIBLE

    }

    /**
     * A failed parse changes no views and does not trigger a refresh.
     */
    override fun onError() {}

}
