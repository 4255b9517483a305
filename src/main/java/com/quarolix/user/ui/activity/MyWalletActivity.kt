/*
 * Shows the signed-in user's wallet records as a paged list, with pull-to-refresh, load-more and a
 * type filter. The page and type fields are the shared request state: the refresh listener, the
 * filter callback and load-more all call getWalletAsync on the view model with them. Results come
 * back through the wallet LiveData. Its observer replaces or appends list data depending on page,
 * then closes whichever refresh indicator is active. The filter popup is built on first tap and
 * released in onDestroy.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.user.Wallet
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.R
import com.quarolix.user.ui.dialog.WalletFilterPop
import com.quarolix.user.viewmodel.activity.MyWalletViewModel
import kotlinx.android.synthetic.main.user_activity_my_wallet.*

class MyWalletActivity : MvvmActivity<MyWalletViewModel>() {

    // Page of the next request; 1 makes the observer replace the list, higher values make it
    // append.
    private var page = 1

    // Starts from the "type" intent extra (0 when absent, as start never sets it) and is
    // overwritten by the filter callback.
    @JvmField
    var type = 0

    var walletFilterPop: WalletFilterPop? = null

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyWalletActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass() = MyWalletViewModel::class.java

    override fun getLayout() = R.layout.user_activity_my_wallet


    override fun initEventAndData() {
        type = intent.getIntExtra("type", 0)
        toolbar.setNavigationOnClickListener { finish() }
        refreshLayout.setOnRefreshListener { reLoadData() }
        // page is incremented before the request, so successive load-mores ask for pages 2, 3 and
        // onward.
        refreshLayout.setOnLoadMoreListener { page++;mViewModel.getWalletAsync(type,page) }
        recyclerView.layoutManager = LinearLayoutManager(this)
        val mAdapter = object : BaseQuickAdapter<Wallet.WalletItem, BaseViewHolder>(R.layout.user_item_wallet) {
            override fun convert(helper: BaseViewHolder, item: Wallet.WalletItem) {
                GlideUtils.loadHead(
                    helper.getView<ImageView>(R.id.head),
                    item.vua,
                    item.header_version,
                )
                // Local copy lets the null check smart-cast for the split below.
                val nickname = item.nickname
                run {
                    // Highlight the nickname inside the record text
                    if (nickname != null && item.str_text.contains(nickname)) {
                        // contains() guarantees the split yields at least two parts; the nickname is
                        // re-inserted after the first in accent colour and the rest are rejoined.
                        val list = item.str_text.split(nickname)
                        // Example: text "A sent A a gift", nickname "A" splits to ["", " sent ", "
                        // a gift"], giving "" + coloured "A" + " sent A a gift"; only the first
                        // occurrence is coloured.
                        SpanUtils.with(helper.getView(R.id.text))
                            .append(list[0])
                            .append(nickname)
                            .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
                            .append(list.drop(1).joinToString(nickname))
                            .create()
                    } else {
                        helper.setText(R.id.text, item.str_text)
                    }

                    // created_at is taken as seconds and scaled to milliseconds for formatting.
                    helper.setText(R.id.tvDate, TimeUtils.millis2String(item.created_at * 1000))
                    // with_type 1 gets the blue colour and a "- " sign; any other value gets red
                    // and "+ ".
                    helper.setTextColor(R.id.price, Color.parseColor(if (item.with_type == 1) "#49A7FF" else "#EC6379"))
                    // money_type 1 shows beans followed by a coin image; other values show money
                    // with a 元 suffix.
                    if (item.money_type == 1) {
                        SpanUtils.with(helper.getView(R.id.price))
                            .append((if (item.with_type == 1) "- " else "+ ") + item.beans + " ")
                            .appendImage(R.drawable.base_ic_x_coin_ss, 2)
                            .create()
                    } else {
                        SpanUtils.with(helper.getView(R.id.price))
                            .append((if (item.with_type == 1) "- " else "+ ") + item.money + " 元")
                            .create()
                    }
                }
            }
        }
        recyclerView.adapter = mAdapter
        // Only the avatar view is registered, so the child-click listener below handles just that
        // id.
        mAdapter.addChildClickViewIds(R.id.head)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as Wallet.WalletItem
            when (view.id) {
                R.id.head -> {
                    // Tapping one's own avatar does nothing.
                    if (item.vua != UserUtil.getUid()) {
                        JumpUtil.jumpUserDetailActivity(this, null, item.vua, 0)
                    }
                }
            }
        }
        mAdapter.setEmptyView(R.layout.base_empty_list)
        mAdapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = "没有账单记录"

        mViewModel.wallet.observe(this, Observer {
            // On page 1 the list is replaced even by an empty result, which shows the empty view;
            // later pages append only non-empty results.
            if (page == 1) {
                mAdapter.setNewData(it.list_val)
            } else if (it.list_val.isNotEmpty()) {
                mAdapter.addData(it.list_val)
            }
            // isLoading tells a load-more apart from a refresh, so the matching indicator is
            // finished.
            if (refreshLayout.isLoading) {
                refreshLayout.finishLoadMore()
            } else {
                refreshLayout.finishRefresh()
            }
        })
        // Triggers the refresh listener, so the first page loads through reLoadData.
        refreshLayout.autoRefresh()

        btnFilter.setOnClickListener {
            if (walletFilterPop == null) {
                walletFilterPop = WalletFilterPop(this)
                walletFilterPop?.setCallBack {
                    type = it
                    reLoadData()
                }
            }
            // The popup's selection is re-synced to the current type on every show.
            walletFilterPop?.selectPosition = type
            walletFilterPop?.showAsDropDown(it)
        }

        // Posting defers the hook until the decor view has run its pending layout work.
        window.decorView.post {
            HookViewClickUtil.hookView(btnFilter)
        }
    }

    fun reLoadData(){
        // Resetting page makes the next response replace rather than append.
        page = 1
        mViewModel.getWalletAsync(type,page)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so the popup does not outlive the activity's window.
        walletFilterPop?.dismiss()
        walletFilterPop = null
    }
}
