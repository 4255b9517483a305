/*
 * Shows one feed tab whose list kind comes from the "title" argument, loading it through the view
 * model and reloading it on each "refresh" bus event and on resume while the list is empty. Any
 * tab not titled "关注" also builds a red-bag list. The view model's redBagList decides what that
 * list shows, taps open either a receive screen or a grab dialog, and "redBadStatus" bus events
 * remove or mark items in place. Video playback is released on pause, and the video player gets
 * the back press first.
 */
package com.quarolix.find.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jzvd.Jzvd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.user.RedBagList
import com.quarolix.base.bean.user.RedBagStatus
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.ui.activity.GetRedBagActivity
import com.quarolix.base.ui.dialog.GrabRedBagDialog
import com.quarolix.find.R
import com.quarolix.find.ui.adapter.FindSubListAdapter
import com.quarolix.find.ui.helper.FindHelper
import com.quarolix.find.viewmodel.FindViewModel

import kotlinx.android.synthetic.main.find_fragment_main_sub.*
import kotlinx.android.synthetic.main.find_fragment_main_sub.view.*

class FindSubFragment : MvvmFragment<FindViewModel>() {
    private var options = 0 // 类型 0:关注，1：其他
    // Registers these child views so that taps on them reach the adapter's child-click listener
    // instead of being treated as plain row clicks.
    private val mAdapter = FindSubListAdapter().apply {
        addChildClickViewIds(
            R.id.head,
            R.id.btnMore,
            R.id.btnAttention,
            R.id.btnPrivateChat,
            R.id.btnFlirt,
            R.id.btnClickLike
        )
    }
    override fun getViewModelClass(): Class<FindViewModel> {
        return FindViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.find_fragment_main_sub
    }

    override fun initEvent() {
        // Only an exact "关注" title gives 0; a missing argument or any other title gives 1.
        options = if(arguments?.getString("title") == "关注") 0 else 1

        FindHelper.mainInitEvent(mActivity, this, mView, mAdapter, mViewModel,false)
        // Each post to the "refresh" bus reloads the list, delivered only while this fragment's
        // lifecycle is active.
        LiveDataBus.get("refresh").observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                loadData()
            }
        })
        loadData()
        // The red-bag list is set up only for type 1, so on the other tab recyclerView_red is
        // never configured and redAdapter stays null.
        if(options == 1){
            initRedList()
        }
    }
    private fun initRedList(){
        recyclerView_red.setLayoutManager(LinearLayoutManager(mActivity))
        redAdapter = RedBagAdapter(R.layout.find_item_redbag)
        recyclerView_red.setAdapter(redAdapter)

        redAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as RedBagList.Item
            // An is_ok of 1 opens GetRedBagActivity and any other value shows the grab dialog; an
            // item with no id does nothing in either case.
            if (item.is_ok == 1) {
                item.id?.let { GetRedBagActivity.start(view.context, it) }
            }else{
                item.id?.let { id ->
                    mActivity?.supportFragmentManager?.let { fm ->
                        GrabRedBagDialog.newInstance(id).show(fm)
                    }
                }
            }
        }

        mViewModel?.redBagList?.observe(this,object :Observer<RedBagList?>{
            override fun onChanged(t: RedBagList?) {
                // The value is force-unwrapped, so a posted null throws here; a null or empty
                // red_list hides the list instead.
                if(!t!!.red_list.isNullOrEmpty()){
                    recyclerView_red.visibility = View.VISIBLE
                    redAdapter?.setNewData(t.red_list)
                }else{
                    recyclerView_red.visibility= View.GONE
                }
            }

        })
        // The request is made after the observer is registered, and its result comes back through
        // redBagList.
        mViewModel?.redshowlistAsync()
        // 状态 2：移除该红包，3：标记为已领取
        LiveDataBus.get("redBadStatus", RedBagStatus::class.java).observe(this,object :
            Observer<RedBagStatus?> {
            override fun onChanged(t: RedBagStatus?) {
                // Walks a copy of the data so that a removal inside the loop does not change the
                // list being iterated.
                redAdapter?.data?.toList()?.forEachIndexed { index, item ->
                    if(item.id == t!!.redId){
                        if (t?.status == 2) {
                            redAdapter?.remove(index)
                        }
                        if (t?.status == 3) {
                            item.is_ok = 1
                            // The "is_ok" payload makes RedBagAdapter take its partial bind, which
                            // only rewrites the button text.
                            redAdapter?.notifyItemChanged(index, "is_ok")
                        }
                    }
                }
             }
        })
    }
    // Set only in initRedList, so it is non-null only on type 1 tabs.
    private var redAdapter: BaseQuickAdapter<RedBagList.Item, BaseViewHolder>? = null


    fun loadData() {
        // Always passes "0" as the first argument and the tab's type as the second.
        mViewModel?.getListData("0", options)
    }

    override fun onBackPressed(): Boolean {
        // When Jzvd consumes the back press, for example to leave full-screen playback, the
        // fragment's default handling is skipped.
        if (Jzvd.backPress()) return true
        return super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only while nothing is shown, so returning to a filled tab keeps its current
        // list.
        if (mAdapter.data.isNullOrEmpty()) {
            loadData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops every player when the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    companion object {
        @JvmStatic fun newInstance(title:String) =
            FindSubFragment().apply {
                arguments= Bundle().apply {
                    putString("title", title)
                }
            }
    }

    // Scrolls the main feed list, not the red-bag list.
    fun scrollToTop() = mView.recyclerView?.smoothScrollToPosition(0)
}
