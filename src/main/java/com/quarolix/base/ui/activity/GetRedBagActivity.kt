/*
 * Shows one red bag's header card and the list of users who claimed it. There are two entry paths,
 * chosen by the intent extras. If a RedBagInfo.Info parcel is present, the header is built from it
 * at once and no request is made. Otherwise the redId extra goes to the view model's
 * lookredrecordAsync, and its callback builds a header from user_all and fills the adapter. The
 * current user's sex, read from the local database in onCreate, decides for the header and every
 * row whether a profile can be opened, and best_uid from the callback marks the best-luck row.
 */
package com.quarolix.base.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.R
import com.quarolix.base.bean.user.RedBagDetail
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.vm.SendReadBagViewModel
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import kotlinx.android.synthetic.main.base_activity_getredbag.*

class GetRedBagActivity : MvvmActivity<SendReadBagViewModel>() {
    // Current user's sex. It starts at 0 but becomes null after onCreate if any link in the
    // database chain is null. In that case it differs from every non-null sex, so profile opening
    // is allowed.
    private var selfSexInt: Int? = 0
    override fun getLayout(): Int {
        return R.layout.base_activity_getredbag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
        ImmersionUtil.setPaddingSmart(this, toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        // The value is read once here. The click handlers below compare against it at click time,
        // not at bind time.
        selfSexInt = XDatabase.getAppDataBase(this)?.userDao()?.one()?.sex
    }

    override fun initEventAndData() {

        btn_record.setOnClickListener {
            // The record list opens only when the caller passed "tv_detail". Any other value, or
            // no extra, just closes this screen.
            if (intent.getStringExtra("beforeActivityName") == "tv_detail") {
                RedBagRecordActivity.start(it.context)
            } else {
                finish()
            }
        }
        rv_list.layoutManager = LinearLayoutManager(this)
        val adapter = RedBagAdapter(R.layout.base_activity_getredbag_item)
        rv_list.adapter = adapter
        // A non-null info parcel means the header data is already on hand. A null one falls back
        // to querying by redId.
        val info: RedBagInfo.Info? = intent.getParcelableExtra("info")
        if (info != null) {
            //已带红包信息，直接显示头部
            val headView = View.inflate(this, R.layout.base_activity_getredbag_head, null)
            setHeadView(headView, info)
            adapter.addHeaderView(headView)
            tv_hint.visibility = View.GONE
            rv_list.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_bg_gray))
        } else {
            //按红包Id查询领取记录
            rv_list.setBackgroundColor(Color.TRANSPARENT)
            tv_hint.visibility = View.VISIBLE
            val redId = intent.getStringExtra("redId")
            // best_uid is assigned before setNewData so that convert already sees it when the new
            // rows bind. The header is added only when user_all is non-null.
            mViewModel.lookredrecordAsync(redId, CallBack.Builder<RedBagDetail>({ data ->
                val userAll = data.user_all
                if (userAll != null) {
                    val headView = View.inflate(this, R.layout.base_activity_getredbag_head, null)
                    // count 2 makes the header read my_money instead of money. Passing detail
                    // switches the header to the claimed-totals line.
                    setHeadView(headView, userAll, data, 2)
                    adapter.addHeaderView(headView)
                }
                best_uid = data.best_uid
                adapter.setNewData(data.list)
            }))
        }
    }

    // Uid of the best-luck claimant. It stays null on the info path, where the list never receives
    // rows.
    private var best_uid: String? = null
    // Fills the inflated header. count equal to 1 (the default) shows info.money, and any other
    // count shows info.my_money. detail null shows the thanks and account actions, while a
    // non-null detail hides the amount and shows claimed totals instead.
    private fun setHeadView(
        view: View?,
        info: RedBagInfo.Info,
        detail: RedBagDetail? = null,
        count: Int? = 1
    ) {
        view?.run {
            GlideUtils.loadHead(findViewById(R.id.iv_head), info.uid, info.header_version, false, true)
            val userType = findViewById<ImageView>(R.id.userType)
            val realityFlag = findViewById<TextView>(R.id.realityFlag)
            val goddessFlag = findViewById<TextView>(R.id.goddessFlag)
            // Only red_type 2 gets the password label. Every other value, null included, is
            // labeled as an ordinary red bag.
            if (info.red_type == 2) {//口令红包
                red_type.text = "口令红包"
            } else {//普通红包
                red_type.text = "普通红包"
            }
            findViewById<ImageView>(R.id.iv_head).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The profile opens only when the sender's sex differs from the current
                    // user's. Otherwise a toast refuses.
                    if (info.sex != selfSexInt) {
                        JumpUtil.jumpUserDetailActivity(null, null, info.uid, 0)
                    } else {
                        ToastUtils.showShort("不能查看同性别用户信息！")
                    }
                }

            })
            // Badge precedence is goddess, then real-person, then VIP. At most one of the three
            // views is visible, and the others are set GONE explicitly.
            when (info.goddess_real == 1) {
                true -> {//女神认证
                    userType.visibility = View.GONE
                    realityFlag.visibility = View.GONE
                    goddessFlag.visibility = View.VISIBLE
                    goddessFlag.isSelected = true
                }
                false -> {
                    when (info.is_real == 1) {
                        true -> {//真人认证
                            userType.visibility = View.GONE
                            realityFlag.visibility = View.VISIBLE
                            goddessFlag.visibility = View.GONE
                            realityFlag.isSelected = true
                        }
                        false -> {
                            when (info.is_vip == 1) {
                                true -> {//VIP
                                    userType.visibility = View.VISIBLE
                                    userType.setImageResource(R.drawable.user_type1)
                                    realityFlag.visibility = View.GONE
                                    goddessFlag.visibility = View.GONE
                                }
                                false -> {
                                    userType.visibility = View.GONE
                                    realityFlag.visibility = View.GONE
                                    goddessFlag.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }

            findViewById<TextView>(R.id.tv_wish).text = info.content
            findViewById<TextView>(R.id.name).run {
                text = info.nickname
                // red_status 1 puts the luck icon at the name's start. Any other value clears all
                // compound drawables.
                if (info.red_status == 1) {//手气最佳
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.user_red_luck, 0, 0, 0)
                } else {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
            // SpanUtils setters style the segment appended just before them, so the 20sp size
            // applies to "金币" only. For example, a null my_money with count 2 renders "0金币".
            if (count != 1) {
                SpanUtils.with(findViewById(R.id.tv_money)).append(info.my_money ?: "0").append("金币")
                        .setFontSize(20, true)
                        .create()
            } else {
                SpanUtils.with(findViewById(R.id.tv_money)).append(info.money ?: "0").append("金币")
                        .setFontSize(20, true)
                        .create()
            }
            if (detail == null) {
                // Thanks shows only when the sender is neither the current user nor the same sex.
                // Tapping it opens a chat only if uid is non-null.
                if (info.uid != UserUtil.getUid() && info.sex != selfSexInt) {
                    findViewById<TextView>(R.id.tv_thanks).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_thanks).setOnClickListener {
                        info.uid?.let { uid ->
                            JumpUtil.jumpChatActivity(uid, info.nickname)
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tv_thanks).visibility = View.GONE
                }
                // Only when selfSexInt is 2 is the account link made visible and wired. For any
                // other value its visibility is left as inflated.
                if (selfSexInt == 2) {
                    findViewById<TextView>(R.id.tv_get_account).visibility = View.VISIBLE
                   findViewById<TextView>(R.id.tv_get_account).setOnClickListener {view ->
                       HtmlActivity.start(view.context, 12)
                   }
                }
            } else {
                // Summary path. With receive_num 3, red_num 5, receive_money 30 and money 50,
                // tv_gets reads "已领取3/5,共30/50金币".
                findViewById<TextView>(R.id.tv_money).visibility = View.GONE
                findViewById<TextView>(R.id.tv_get_hint).visibility = View.GONE
                findViewById<TextView>(R.id.tv_gets).run {
                    visibility = View.VISIBLE
                    text = "已领取" + detail.receive_num + "/" + detail.red_num + ",共" + detail.receive_money + "/" + info.money + "金币"
                }
            }
        }
    }


    // Binds one claim row. It is inner so that it can read selfSexInt and best_uid from the
    // activity.
    inner class RedBagAdapter(layoutResId: Int) : BaseQuickAdapter<RedBagDetail.Info, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: RedBagDetail.Info) {
            GlideUtils.loadHead(helper.getView(R.id.iv_head), item.uid, item.header_version, false, true)
            val userType = helper.getView<ImageView>(R.id.userType)
            val realityFlag = helper.getView<TextView>(R.id.realityFlag)
            val goddessFlag = helper.getView<TextView>(R.id.goddessFlag)
            // Same sex gate as the header, checked against the row's sex when the row is clicked.
            helper.getView<ImageView>(R.id.iv_head).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (item.sex != selfSexInt) {
                        JumpUtil.jumpUserDetailActivity(null, null, item.uid, 0)
                    } else {
                        ToastUtils.showShort("不可以查看同性的资料！")
                    }
                }
            })
            // Same badge precedence as the header: goddess, then real-person, then VIP, then none.
            when (item.goddess_real == 1) {
                true -> {//女神认证
                    userType.visibility = View.GONE
                    realityFlag.visibility = View.GONE
                    goddessFlag.visibility = View.VISIBLE
                    goddessFlag.isSelected = true
                }
                false -> {
                    when (item.is_real == 1) {
                        true -> {//真人认证
                            userType.visibility = View.GONE
                            realityFlag.visibility = View.VISIBLE
                            goddessFlag.visibility = View.GONE
                            realityFlag.isSelected = true
                        }
                        false -> {
                            if (item.is_vip == 1) {//VIP
                                userType.visibility = View.VISIBLE
                                userType.setImageResource(R.drawable.user_type1)
                                realityFlag.visibility = View.GONE
                                goddessFlag.visibility = View.GONE
                            } else {
                                userType.visibility = View.GONE
                                realityFlag.visibility = View.GONE
                                goddessFlag.visibility = View.GONE
                            }
                        }
                    }
                }
            }

            helper.setText(R.id.name, item.nickname)
                    .setText(R.id.tv_time, TimeUtils.millis2String((item.updated_at ?: 0L) * 1000))
            // Row amounts use a 12sp unit label, smaller than the header's 20sp. A null money
            // shows as "0".
            SpanUtils.with(helper.getView(R.id.tv_money)).append(item.money ?: "0").append("金币")
                    .setFontSize(12, true)
                    .create()

            if (item.uid == UserUtil.getUid()) {
                this@GetRedBagActivity.findViewById<TextView>(R.id.tv_money).visibility = View.VISIBLE
            }
            // tv_best is hidden for every row whose uid differs from best_uid.
            helper.setGone(R.id.tv_best, best_uid != item.uid)
        }

    }

    // Tells the base class which view model type to create for mViewModel.
    override fun getViewModelClass() = SendReadBagViewModel::class.java

    companion object {
        /**
         * redId 红包Id
         * redType 红包信息中类型为0时填入的红包类型
         * info 红包信息
         *
         */
        @JvmStatic
        fun start(context: Context?, redId: String?, redType: Int? = 0, info: RedBagInfo.Info? = null, beforeActivityName: String? = null) {
            // When info's red_type is 0, it is overwritten with redType before parceling. This
            // changes the caller's own info object. A null info leaves the screen to load by
            // redId.
            context?.startActivity(Intent(context, GetRedBagActivity::class.java).apply { putExtra("redId", redId);info?.run { if (red_type == 0) { red_type = redType } };putExtra("info", info);putExtra("beforeActivityName", beforeActivityName) })
        }
    }
}
