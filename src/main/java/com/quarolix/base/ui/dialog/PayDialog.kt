/*
 * Shows a bottom-anchored list of coin packages under a balance line, and starts a payment for a
 * package when its price is tapped. Tapping the balance view shows loading and asks PayViewModel
 * for the package list. The payListData observer then hides loading, writes the balance and
 * replaces the adapter's items. Tapping a price opens a two-choice dialog that requests either a
 * payment URL or an Alipay payment string for that item's id. On dismissal, the last balance held
 * by the LiveData is handed to the listener.
 */
package com.quarolix.base.ui.dialog

import android.content.DialogInterface
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.R
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.pay.XCoinList
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.vm.PayViewModel

class PayDialog(var listener: ((String) -> Unit)? = null) : MvvmDialog<PayViewModel>() {

    init {
        gravity = Gravity.BOTTOM
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: ((String) -> Unit)? = null): PayDialog {
            val dialog = PayDialog()
            dialog.listener = listener
            return dialog
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_pay
    }

    override fun initEventAndData() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        val mAdapter = object : BaseQuickAdapter<XCoinList.XCoinItem, BaseViewHolder>(R.layout.base_item_pay, null) {
            override fun convert(holder: BaseViewHolder, item: XCoinList.XCoinItem) {
                holder.setText(R.id.coinNumber, "${item.beans}个")
                holder.setText(R.id.price, "￥${item.price}")
                // The struck-through old price is beans divided by 10; for example, 100 beans with
                // price 8 gives d = 10.0, so "￥10.0" shows beside "￥8".
                val d = (item.beans / 10).toDouble()
                if (d != item.price.toDouble()) {
                    holder.setVisible(R.id.oldPrice, true)
                    holder.setText(R.id.oldPrice, "￥$d")
                    holder.getView<TextView>(R.id.oldPrice).paint.flags =
                            holder.getView<TextView>(R.id.oldPrice).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //中划线 ，用同样的方法可以设置下划线之类的
                } else {
                    // Holders are recycled, so the old-price view must be hidden explicitly;
                    // otherwise a row could keep the old price of an item it showed before.
                    holder.setVisible(R.id.oldPrice, false)
                }
            }
        }
        // Only the price view is registered as a child click target, so taps elsewhere on a row do
        // not open the payment choice.
        mAdapter.addChildClickViewIds(R.id.price)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            ChoiceDialog.newInstance("微信", "支付宝").setOnClickListener(View.OnClickListener {
                when (it.id) {
                    R.id.choice1 -> {
                        showLoading()
                        // The item is looked up by position in the adapter's current data at tap
                        // time, so the id follows any list replaced by setNewData.
                        mViewModel?.getWxPayUrlAsync((adapter.data[position] as XCoinList.XCoinItem).id, view)
                    }
                    R.id.choice2 -> {
                        // PayTask is built from the hosting activity; only the first choice shows
                        // loading before its request.
                        mViewModel?.getAliPayStrAsync(PayTask(mActivity), (adapter.data[position] as XCoinList.XCoinItem).id, view)
                    }
                    else -> {
                    }
                }
            }).show(childFragmentManager)
        }
        requireView().findViewById<View>(R.id.balance).setOnClickListener {
            showLoading()
            mViewModel?.getXCoinListAsync()
        }
        // Observed with the dialog as lifecycle owner, so updates stop once the dialog is
        // destroyed; each response replaces the whole list rather than appending.
        mViewModel?.payListData?.observe(this, Observer {
            hideLoading()
            SpanUtils.with(requireView().findViewById(R.id.balance))
                    .append("余额：").append(it.x_money)
                    .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
                    .append("个")
                    .create()
            mAdapter.setNewData(it.goods_all)
        })

        // Posted to the RecyclerView so these calls run on the main thread after initEventAndData
        // has returned.
        recyclerView.post {
            HookViewClickUtil.hookAdapter(mAdapter)
            HookViewClickUtil.hookView(requireView().findViewById<View>(R.id.balance))
            HookViewClickUtil.hookAdapter(mAdapter)
        }
    }

    override fun getViewModelClass(): Class<PayViewModel> {
        return PayViewModel::class.java
    }

    /**
     * The listener is called only if a list response with a non-null balance has arrived; if the
     * balance was never loaded, dismissing reports nothing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mViewModel?.payListData?.value?.x_money?.let {
            listener?.invoke(it)
        }
    }

    /**
     * Hides any loading indicator left by a pending request when the dialog leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideLoading()
    }
}
