/*
 * Shows a list of red packet records, either received (recordType 1) or sent (recordType 2), using
 * SendReadBagViewModel. newInstance stores the type in the arguments bundle, and initEvent reads
 * it back. initEvent builds an inline adapter whose row binding branches on that type, wires item
 * clicks, then asks the view model for the records. When the callback delivers a RedBagRecord, a
 * summary header is inflated and added, and its list replaces the adapter data.
 */
package com.quarolix.base.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.R
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.user.RedBagRecord
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.GetRedBagActivity
import com.quarolix.base.ui.vm.SendReadBagViewModel
import kotlinx.android.synthetic.main.base_activity_redbag_record_fragment.*

class RedBagRecordFragment : MvvmFragment<SendReadBagViewModel>() {

    override fun getViewModelClass(): Class<SendReadBagViewModel> {
        return SendReadBagViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.base_activity_redbag_record_fragment
    }

    override fun initEvent() {
        // A missing bundle or key falls back to 1. A value that is neither 1 nor 2 takes the
        // created_at and red_money branches below but still hides the status line.
        val recordType = arguments?.getInt("recordType", 1) ?: 1
        rv_record.layoutManager = LinearLayoutManager(mActivity)
        val mAdapter = object :
            BaseQuickAdapter<RedBagRecord.Info, BaseViewHolder>(R.layout.base_activity_redbag_record_fragment_item) {
            override fun convert(helper: BaseViewHolder, item: RedBagRecord.Info) {
                GlideUtils.loadHead(helper.getView(R.id.iv_head), item.uid, item.header_version, false, true)
                // Badges are exclusive, with priority goddess_real, then is_real, then is_vip.
                // Every branch sets all three badge views because row holders are recycled, so a
                // badge left visible from an earlier item would otherwise remain.
                if (item.goddess_real==1){
                    helper.getView<View>(R.id.userType).visibility=View.GONE
                    helper.getView<View>(R.id.realityFlag).visibility=View.GONE
                    helper.getView<View>(R.id.goddessFlag).visibility=View.VISIBLE
                    helper.getView<View>(R.id.goddessFlag).isSelected=true
                }else if (item.is_real==1){
                    helper.getView<View>(R.id.userType).visibility=View.GONE
                    helper.getView<View>(R.id.realityFlag).visibility=View.VISIBLE
                    helper.getView<View>(R.id.goddessFlag).visibility=View.GONE

                    helper.getView<View>(R.id.realityFlag).isSelected=true
                }else{
                    if (item.is_vip==1){
                        helper.getView<View>(R.id.userType).visibility=View.VISIBLE
                        helper.getView<ImageView>(R.id.userType).setImageResource(R.drawable.user_type1)
                        helper.getView<View>(R.id.realityFlag).visibility=View.GONE
                        helper.getView<View>(R.id.goddessFlag).visibility=View.GONE
                    }else{
                        helper.getView<View>(R.id.userType).visibility=View.GONE
                        helper.getView<View>(R.id.realityFlag).visibility=View.GONE
                        helper.getView<View>(R.id.goddessFlag).visibility=View.GONE
                    }
                }
                helper.setText(R.id.name, item.nickname)
                // Timestamps are treated as seconds and scaled to milliseconds. For example,
                // 1700000000 becomes 1700000000000. Received rows use updated_at and sent rows use
                // created_at, and a null value becomes 0.
                helper.setText(
                    R.id.tv_time, TimeUtils.millis2String(
                        if (recordType == 1) (item.updated_at
                            ?: 0) * 1000 else (item.created_at
                            ?: 0) * 1000
                    )
                )

                // The luck icon is always hidden, and the password icon is shown only when
                // red_type is 1.
                helper.setGone(R.id.iv_luck, true)
                helper.setGone(R.id.iv_pwd, item.red_type == 1)
                // Received rows show money and sent rows show red_money, with null shown as "0".
                // setFontSize applies to the last appended span, so only the coin suffix is drawn
                // at 12dp.
                SpanUtils.with(helper.getView<TextView>(R.id.tv_money))
                    .append((if (recordType == 1) item.money else item.red_money) ?: "0")
                    .append("金币")
                    .setFontSize(12, true)
                    .create()
                // Sent rows show claimed over total, e.g. "3/5个", prefixed with the finished label
                // when status is 2.
                if (recordType == 2) {
                    helper.setGone(R.id.tv_status, false)
                    helper.setText(
                        R.id.tv_status,
                        "${if (item.status == 2) "已领完 " else ""}${item.receive_num}/${item.red_num}个"
                    )
                } else {
                    helper.setGone(R.id.tv_status, true)
                }
            }
        }
        rv_record.adapter = mAdapter

        // The cast assumes the adapter holds only RedBagRecord.Info items. The record id is passed
        // on to GetRedBagActivity.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as RedBagRecord.Info
            GetRedBagActivity.start(view.context, data.id)
        }

        // Hook OnItemClickListener
        HookViewClickUtil.hookAdapter(mAdapter)

        // The header is built only after the response arrives, so the totals it shows come from
        // the same RedBagRecord as the list.
        mViewModel?.redrecordlistAsync(recordType,CallBack.Builder<RedBagRecord>({
            // 头布局
            val head = View.inflate(mActivity, R.layout.base_activity_redbag_record_fragment_head, null)
            // The title combines the nickname from the first local user row with a received or
            // sent verb chosen by recordType.
            head.findViewById<TextView>(R.id.tv_title).text = "${XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.nickname}共${ if (recordType == 1) "收到" else "发出"}"
            SpanUtils.with(head.findViewById<TextView>(R.id.tv_money))
                .append(it.all_red_money ?: "0")
                .append("金币")
                .setFontSize(20, true)
                .create()
            // The accent colour from SkinManager applies only to the count span, since it is the
            // last one appended.
            SpanUtils.with(head.findViewById<TextView>(R.id.tv_num))
                .append(if (recordType == 1) "收到红包" else "发出红包")
                .append("${it.all_red_num ?: "0"}个")
                .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
                .create()
            mAdapter.addHeaderView(head)
            // 更新数据
            mAdapter.setNewData(it.list)
        }))
    }

    companion object {

        /**
         * Creates a new instance of this fragment.
         * @param recordType 1 收到 2 发出
         */
        @JvmStatic
        fun newInstance(recordType: Int) =
            RedBagRecordFragment().apply {
                // The key must match the one read in initEvent, or the fragment silently falls
                // back to received records.
                arguments = Bundle().apply {
                    putInt("recordType", recordType)
                }
            }
    }
}
