/*
 * Shows the theme list and passes its items to the adapter when the delivered ThemeList has
 * entries. When pro_list is null or empty, it hides the list and, if one was created, the video
 * tips label.
 */
package com.quarolix.home.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.widget.refreshviewatviewpager.RecyclerViewAtViewPager
import com.quarolix.home.R

internal class ThemeListObserver<T>(
    private val themeAdapter: ThemeAdapter,
    private val fragment: HomeSubFragment
) : Observer<ThemeList> {
    override fun onChanged(list: ThemeList?) {
        // A null delivery throws here because of list!!, and the fragment's view must exist.
        if (list!!.pro_list == null || list.pro_list!!.isEmpty()) {
            fragment.view!!.findViewById<RecyclerViewAtViewPager>(R.id.recyclerView_theme)
                .visibility = View.GONE
            val view = fragment.videoTipsView
            if (view != null) {
                view.visibility = View.GONE
            }
        } else {
            fragment.view!!.findViewById<RecyclerViewAtViewPager>(R.id.recyclerView_theme)
                .visibility = View.VISIBLE
            // setNewData replaces the adapter's whole data set rather than appending to it.
            themeAdapter.setNewData(list.pro_list)
        }
    }
}
