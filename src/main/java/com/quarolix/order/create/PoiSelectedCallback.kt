/*
 * Records the selected PoiItem in orderInfo and shows its title in tv2. It then reveals et2label,
 * calls moveFlag with tv3, and wires et2label and et2 so the note field can switch between label
 * and edit modes.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.amap.api.services.core.PoiItem
import com.quarolix.order.R

/**
 * Description :poi查询结果回调
 */
class PoiSelectedCallback(val observer: ThemeListObserver) : (PoiItem) -> Unit {
    override fun invoke(item: PoiItem) {
        observer.fragment.orderInfo.poiItem = item
        observer.fragment.requireView().findViewById<TextView>(R.id.tv2).text = item.title
        observer.fragment.requireView().findViewById<TextView>(R.id.et2label).visibility = View.VISIBLE
        observer.fragment.moveFlag(observer.fragment.requireView().findViewById<TextView>(R.id.tv3))
        // Each invocation installs a fresh listener bound to this callback, replacing any earlier
        // one.
        observer.fragment.requireView().findViewById<TextView>(R.id.et2label).setOnClickListener(Et2LabelClickListener(this))
        // This reverses Et2LabelClickListener. When et2 loses focus it is removed with GONE, and
        // the label comes back showing the typed text.
        observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).onFocusChangeListener = object : View.OnFocusChangeListener { //判断是不是退出了编辑状态
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    v.visibility = View.GONE
                    observer.fragment.requireView().findViewById<TextView>(R.id.et2label).visibility = View.VISIBLE
                    observer.fragment.requireView().findViewById<TextView>(R.id.et2label).text = observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).text
                }
            }
        }
    }
}
