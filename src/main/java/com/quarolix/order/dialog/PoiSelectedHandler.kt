/*
 * Receives the place found by the id lookup. It stores the place on the order, shows its title in
 * tv2 and reveals et2label. It then wires the label's tap and the field's focus loss, so that
 * et2label and et2 swap back and forth.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.amap.api.services.core.PoiItem
import com.quarolix.order.R

internal class PoiSelectedHandler(val observer: ThemeObserver) : (PoiItem) -> Unit {
    override fun invoke(poiItem: PoiItem) {
        observer.dialog.orderInfo.poiItem = poiItem
        observer.dialog.requireView().findViewById<TextView>(R.id.tv2).text = poiItem.title
        observer.dialog.requireView().findViewById<TextView>(R.id.et2label).visibility = View.VISIBLE
        observer.dialog.moveFlag(observer.dialog.requireView().findViewById<TextView>(R.id.tv3))
        // Passing this lets TagLabelClickListener reach the dialog through handler.observer.
        observer.dialog.requireView().findViewById<TextView>(R.id.et2label).setOnClickListener(TagLabelClickListener(this))
        observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // When focus leaves et2, the field is hidden and its text is written back to the
                // label, which undoes the swap done on tap.
                v.visibility = View.GONE
                observer.dialog.requireView().findViewById<TextView>(R.id.et2label).visibility = View.VISIBLE
                observer.dialog.requireView().findViewById<TextView>(R.id.et2label).text = observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).text
            }
        }
    }
}
