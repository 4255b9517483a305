package com.quarolix.base.widget.LPGift

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import com.quarolix.base.bean.message.RedBagMessage
import java.util.LinkedList

/**
 * Queues red-packet messages and shows each as an LPGiftView in the container for a while;
 * at most MAX_SHOWN at once, the rest wait their turn.
 */
object LPAnimationManager {
    private const val SHOW_TIME = 5000L
    private const val MAX_SHOWN = 3
    private val handler = Handler(Looper.getMainLooper())
    private val pending = LinkedList<RedBagMessage>()
    private var context: Context? = null
    private var container: LinearLayout? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun addGiftContainer(container: LinearLayout) {
        this.container = container
    }

    /** May be called from any thread. */
    @JvmStatic
    fun addAnimalMessage(message: RedBagMessage) {
        handler.post {
            pending.add(message)
            showNext()
        }
    }

    private fun showNext() {
        val ctx = context ?: return
        val box = container ?: return
        while (box.childCount < MAX_SHOWN && pending.isNotEmpty()) {
            val view = LPGiftView(ctx, pending.poll()!!)
            box.addView(view)
            handler.postDelayed({
                box.removeView(view)
                showNext()
            }, SHOW_TIME)
        }
    }

    @JvmStatic
    fun release() {
        handler.removeCallbacksAndMessages(null)
        pending.clear()
        container?.removeAllViews()
        container = null
        context = null
    }
}
