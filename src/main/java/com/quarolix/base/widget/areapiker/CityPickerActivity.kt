/*
 * Shows a searchable city list with a letter index and returns the picked city to the caller as
 * the "cityResult" extra of an OK result. initEventAndData builds a sectioned adapter. Its header
 * holds a search box, the current location and six hot-city buttons, and the letter bar scrolls
 * the list to matching section headers. Search text goes to CityViewModel, and the activity
 * observes its cityListBean, turning each response into header rows and city rows and filling the
 * hot buttons. Each pick path sets the result before finishing, while the toolbar's back action
 * finishes without setting one here.
 */
package com.quarolix.base.widget.areapiker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.google.android.material.button.MaterialButton
import com.quarolix.base.BaseApplication
import com.quarolix.base.R
import com.quarolix.base.bean.home.CityListBean
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.skin.SkinManager
import kotlinx.android.synthetic.main.base_activity_city_picker.*

class CityPickerActivity : MvvmActivity<CityViewModel>() {

    // Holds the six hot-city buttons in header order, and the observer writes the i-th hot entry
    // into the i-th button.
    private var hotCityViews: Array<MaterialButton>? = null

    override fun getLayout(): Int = R.layout.base_activity_city_picker

    override fun getViewModelClass(): Class<CityViewModel> = CityViewModel::class.java

    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Rows and section headers both show the bean's cs text with 20dp left padding. Headers
        // also take the skin's text_black colour, so they follow the current skin.
        val mAdapter = object : BaseSectionQuickAdapter<CityListBean.CityBean, BaseViewHolder>(R.layout.dialog_item_area, R.layout.base_item_area) {
            override fun convert(helper: BaseViewHolder, item: CityListBean.CityBean) {
                helper.getView<TextView>(R.id.text).apply {
                    text = item.cs
                    setPadding(SizeUtils.dp2px(20f), 0, 0, 0)
                }
            }

            override fun convertHeader(helper: BaseViewHolder, item: CityListBean.CityBean) {
                helper.getView<TextView>(R.id.text).apply {
                    text = item.cs
                    setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                    setPadding(SizeUtils.dp2px(20f), 0, 0, 0)
                }
            }
        }
        recyclerView.adapter = mAdapter
        // Inflated without a parent and later added as the adapter header, so it scrolls with the
        // list instead of staying fixed above it.
        val headView: View = View.inflate(this, R.layout.base_head_city_picker, null)

        val searchView: SearchView = headView.findViewById(R.id.search_view)
        // Clears the search plate background, and the safe call skips this if that view is absent.
        searchView.findViewById<View>(R.id.search_plate)?.setBackgroundColor(0)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each text change starts a new fetch, and the view model's request counter stops
            // slower, older responses from overwriting newer results. Returning false leaves the
            // default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                mViewModel.getCityListAsync(newText)
                return false
            }
        })

        val locationView = headView.findViewById<TextView>(R.id.tv_location)
        // With no known location a fixed label is shown, and tapping it returns that label as the
        // result.
        val city = BaseApplication.locationArea?.city ?: "未知"
        locationView.text = city
        locationView.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("cityResult", locationView.text))
            finish()
        }

        hotCityViews = arrayOf<MaterialButton>(
                headView.findViewById(R.id.btnHotCity1),
                headView.findViewById(R.id.btnHotCity2),
                headView.findViewById(R.id.btnHotCity3),
                headView.findViewById(R.id.btnHotCity4),
                headView.findViewById(R.id.btnHotCity5),
                headView.findViewById(R.id.btnHotCity6))

        hotCityViews?.forEach { btn ->
            btn.setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("cityResult", btn.text))
                finish()
            }
        }
        mAdapter.addHeaderView(headView)

        // Header rows are section titles, not cities, so tapping them does nothing.
        mAdapter.setOnItemClickListener { adapter, _, i ->
            val item = adapter.data[i] as CityListBean.CityBean
            if (!item.isHeader) {
                setResult(Activity.RESULT_OK, Intent().putExtra("cityResult", item.cs))
                finish()
            }
        }
        mAdapter.setEmptyView(R.layout.base_empty_list)
        // Keeps the header with the search box, location and hot cities visible beside the empty
        // view, so the user can still change the search when nothing matches.
        mAdapter.headerWithEmptyEnable = true
        // The hint is looked up inside the empty layout's first child, and if any step of the
        // chain is missing the default text stays.
        mAdapter.emptyLayout?.getChildAt(0)?.findViewById<TextView>(R.id.emptyHint)?.text = "没有找到相应城市"
        tabLayout.setTextView(tv_dialog)
        tabLayout.setOnSlidingListener(object : MyLetterView.OnSlidingListener {
            override fun sliding(s: String) {
                // Looks up the section header built from the touched letter. A negative result,
                // such as for a letter that has no cities, scrolls to position 0 instead.
                val itemPosition = mAdapter.getItemPosition(CityListBean.CityBean(true, s))
                if (findViewById<RecyclerView>(R.id.recyclerView).layoutManager is LinearLayoutManager) {
                    val listView = findViewById<RecyclerView>(R.id.recyclerView)
                    val layoutManager: LinearLayoutManager = listView.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(if (itemPosition < 0) 0 else itemPosition, 0)
                    layoutManager.stackFromEnd = true
                }
            }
        })

        // Flattens the response. A group with a non-empty title adds a header row and then its
        // cities, and an untitled group adds only its cities. So groups titled A with two cities
        // and B with one give five rows.
        mViewModel.cityListBean.observe(this, Observer {
            val list = mutableListOf<CityListBean.CityBean>()
            it.city_all.forEach { city ->
                if (!city.title.isNullOrEmpty()) {
                    list.add(CityListBean.CityBean(true, city.title ?: ""))
                }
                list.addAll(city.city)
            }
            mAdapter.setNewData(list)
            // Hot entries fill the buttons by index, and buttons past the end of the list keep
            // their earlier text.
            it.hot.forEachIndexed { index, s ->
                hotCityViews?.get(index)?.text = s
            }
        })

    }

    companion object {
        @JvmStatic
        fun start(context: FragmentActivity) {
            // Callers read the choice in onActivityResult under request code 666 and extra key
            // "cityResult".
            context.startActivityForResult(Intent(context, CityPickerActivity::class.java), 666)
        }
    }
}
