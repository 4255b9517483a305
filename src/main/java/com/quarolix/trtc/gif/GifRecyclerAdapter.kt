/*
 * Shows a list of GifBean rows, each with a close button and a send button. Listeners are attached
 * once per holder in onCreateViewHolder. They read the holder's adapter position when the click
 * happens, so they stay correct after rows shift. Sending posts the row's gifIndex on the
 * "sendGif" LiveDataBus channel and then drops the row. Closing only drops it. The adapter changes
 * the list passed to it in place, so the caller's list shrinks too.
 */
package com.quarolix.trtc.gif

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.trtc.R

class GifRecyclerAdapter(val gifBeanList: ArrayList<GifBean>) :
        RecyclerView.Adapter<GifRecyclerAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gifReamrk: TextView = view.findViewById(R.id.textRemark)
        val gifClose: ImageView = view.findViewById(R.id.btnClose)
        val gifSend: MaterialButton = view.findViewById(R.id.textSend)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.trtc_gif_item, parent, false)
        val viewHoledr = ViewHolder(view)
        viewHoledr.gifClose.setOnClickListener {
            val position = viewHoledr.adapterPosition
            // NO_POSITION comes back while the holder is detached or its position is pending after
            // a data change, and such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            gifBeanList.removeAt(position)
            notifyDataSetChanged()
        }
        viewHoledr.gifSend.setOnClickListener {
            val position = viewHoledr.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val gifIndex = gifBeanList[position].gifIndex
            //发送gifIndex
            LiveDataBus.get("sendGif", Int::class.java).post(gifIndex)
            // The index was read above before this removal, so the value posted always belongs to
            // the row that was tapped.
            gifBeanList.removeAt(position)
            notifyDataSetChanged()
        }
        return viewHoledr
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gifBean = gifBeanList[position]
        // A gifSendSex of 2 hides the send button and pads the text with less trailing space. Any
        // other value shows the button and pads the text with more.
        if (gifBean.gifSendSex == 2) {
            holder.gifSend.visibility = View.GONE
            holder.gifReamrk.text = "           ${gifBean.gifString}   "
        } else {
            holder.gifSend.visibility = View.VISIBLE
            holder.gifReamrk.text = "           ${gifBean.gifString}                   "
        }
    }

    override fun getItemCount() = gifBeanList.size
}
