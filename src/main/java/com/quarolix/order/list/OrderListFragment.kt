/*
 * Shows one tab of the user's orders as a paged, pull-to-refresh list, routing row buttons to
 * OrderChildClickListener and opening the detail screen on a row tap. The title and type passed
 * through newInstance decide the status filter that every list request carries; refresh and resume
 * reset page to 1, while load-more advances it. Each matching myOrder result from the view model
 * either replaces or extends the adapter data, depending on page, and also stores server timing
 * values. Helper methods format a place's distance, toggle the rich-tip views and run location
 * check-in against a 500 m radius.
 */
package com.quarolix.order.list

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.order.R
import com.quarolix.order.detail.OrderDetailActivity

class OrderListFragment : MvvmFragment<OrderListViewModel>() {

    lateinit var mAdapter: BaseQuickAdapter<OrderInfo, BaseViewHolder>
    /**
     * Copied from each myOrder response whose status matches this fragment's filter.
     */
    var outDate = 0
    private var outSignTime = 0
    /**
     * Server time in milliseconds: the response's serverdate is multiplied by 1000 when it
     * arrives, so 1700 becomes 1700000.
     */
    var serverdate = 0L
    private var type = 0

    /**
     * One-based page index sent with every list request; refresh and resume reset it to 1, and
     * load-more increments it.
     */
    private var page = 1

    /**
     * Status filter derived in initEvent; a response is applied only when its status equals this
     * value.
     */
    private var status = -1

    var myUid = UserUtil.getUid()

    companion object {
        @JvmStatic
        fun newInstance(title: String, type: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        // Static access for the row helpers.
        @JvmStatic
        fun getMAdapter(f: OrderListFragment) = f.mAdapter

        @JvmStatic
        fun getMViewModel(f: OrderListFragment) = f.mViewModel
    }

    override fun getViewModelClass(): Class<OrderListViewModel> {
        return OrderListViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.order_fragment_list
    }

    override fun initEvent() {
        type = arguments?.getInt("type") ?: 0

        val title = arguments?.getString("title")
        // A positive type with the title 进行中 uses -1 and skips the table. Otherwise each known
        // title maps to a code, with 已报名 and 已发布 both giving 1, and an unknown or missing title
        // falls back to the host activity's status extra, then to -1.
        status = if (type > 0 && title == "进行中") {
            -1
        } else {
            when (arguments?.getString("title")) {
                "全部" -> 0
                "进行中" -> 2
                "已报名" -> 1
                "已取消" -> 3
                "已发布" -> 1
                "已完成" -> 4
                "新订单" -> -4
                else -> mActivity?.intent?.getIntExtra("status", -1) ?: -1
            }
        }

        // Going back to page 1 makes the observer replace the list instead of appending.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            mViewModel?.getOrderList(mActivity, page, status)
        }
        // The page is advanced before the request, so the observer sees page > 1 and appends the
        // result.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            mViewModel?.getOrderList(mActivity, page, status)
        }
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        val adapter = OrderListAdapter(this)
        // Registers these child views so their taps reach the OrderChildClickListener set below.
        adapter.addChildClickViewIds(
            R.id.btnCancel,
            R.id.btnMain,
            R.id.address,
            R.id.addressImg
        )
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(R.layout.base_empty_list)
        adapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = "没有订单，去发布吧"

        adapter.setOnItemClickListener { adapter, view, position ->
            val info = adapter.data[position] as OrderInfo
            mActivity?.let { OrderDetailActivity.start(it, info.id) }
        }
        adapter.setOnItemChildClickListener(OrderChildClickListener(this))
        // Assigned here, before the observer and the posted hook, because both read this lateinit
        // field.
        this.mAdapter = adapter

        mViewModel?.myOrder?.observe(this, {
            // A response for another status leaves the data untouched, but the indicator below is
            // still finished.
            if (it != null && status == it.status) {
                outDate = it.out_date
                outSignTime = it.out_sign_time
                serverdate = it.serverdate * 1000
                // Page 1 replaces the adapter contents; a later page appends, and a null orderList
                // on a later page adds nothing.
                if (page == 1) {
                    mAdapter.setNewData(it.orderList)
                } else {
                    it.orderList?.let {
                        mAdapter.addData(it)
                    }
                }
            }
            // Only one indicator is closed: a running load-more takes precedence, otherwise the
            // refresh is finished.
            if (getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            } else {
                getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
        // Posted to the decor view so the hook runs after initEvent has returned and the adapter
        // is attached to the list.
        mActivity?.window?.decorView?.post(object : Runnable {
            override fun run() {
                HookViewClickUtil.hookAdapter(mAdapter)
            }
        })
    }

    /**
     * Only stores the PoiItem on the view's tag and leaves the text unchanged.
     */
    fun setPosAddressIMG(data: PoiItem, view: TextView) {
        view.tag = data
    }

    fun setPoiAddress(data: PoiItem, view: TextView) {
        // Shown as it is when no current location is known.
        var distance = " 距离未知"
        if (BaseApplication.locationArea != null) {
            val lineDistance =
                AMapUtils.calculateLineDistance(
                    LatLng(
                        data.latLonPoint.latitude,
                        data.latLonPoint.longitude
                    ), LatLng(
                        BaseApplication.locationArea.latitude,
                        BaseApplication.locationArea.longitude
                    )
                )
            // Above 1000 m the distance is truncated to whole kilometres, so 2560 m gives 2km;
            // exactly 1000 m still shows 1000m.
            distance = if (lineDistance > 1000) {
                " 距你" + (lineDistance / 1000).toInt() + "km"
            } else {
                " 距你" + lineDistance.toInt() + "m"
            }
        }

        // The black colour applies only to the label segment, while the title and distance keep
        // the view's default colour.
        SpanUtils.with(view)
            .append("地点：")
            .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black))
            .append(data.title)
            .append(distance)
            .create()
        // Kept on the tag so code that handles the view can recover the place.
        view.tag = data
    }

    fun orderSign(location: AMapLocation, orderInfo: OrderInfo) {
        // An order without a poiItem is skipped silently, with no check-in and no dialog.
        orderInfo.poiItem?.let { poiItem ->
            if (AMapUtils.calculateLineDistance(
                    LatLng(location.latitude, location.longitude), LatLng(
                        poiItem.latLonPoint.latitude,
                        poiItem.latLonPoint.longitude
                    )
                ) < 500
            ) {
                //距离符合条件
                mViewModel?.signAsync(orderInfo.id,
                    location.address,
                    "${location.latitude},${location.longitude}",
                    object : CallBack<Any>() {
                        override fun onSuccess(t: Any) {
                            hideLoading()
                            ToastUtils.showShort("签到成功！")
                            // Rows are matched by order id, and the return leaves onSuccess at the
                            // first match, so at most one row is updated.
                            mAdapter.data.forEachIndexed { index, info ->
                                if (info.id == orderInfo.id) {
                                    info.is_sign = 1
                                    mAdapter.notifyItemChanged(index)
                                    return
                                }
                            }
                        }
                    })
            } else {
                // At 500 m or farther the user is asked to confirm, and OrderSignClickListener
                // receives the same location and order so it can continue.
                DialogUtil.showAlertDialog(mActivity, "提示",
                    "你距离约会地点较远，平台无法保障你的权益，是否继续签到？",
                    "继续签到", null, false, false, null, false,
                    OrderSignClickListener(this, location, orderInfo))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume, the first one included, reloads page 1 and so replaces the whole list.
        page = 1
        mViewModel?.getOrderList(mActivity, page, status)
    }

    fun setRichTips(helper: BaseViewHolder, info: Int) {
        // Only 1 shows the three rich-tip views; any other value hides them all, which also resets
        // a recycled holder.
        if (info == 1) {
            helper.setVisible(R.id.richTips, true)
            helper.setVisible(R.id.richBGIcon, true)
            helper.setVisible(R.id.richBGInfo, true)
        } else {
            helper.setVisible(R.id.richTips, false)
            helper.setVisible(R.id.richBGIcon, false)
            helper.setVisible(R.id.richBGInfo, false)
        }
    }

}
