/*
 * Shows the users who applied to an order and lets the user pick from them, then starts payment or
 * offers a video call. The "isPre" extra chooses one of two modes. In normal mode the activity
 * observes mViewModel.applyListData, pages through applicants with refreshLayout, and opens a
 * second copy of itself in pre mode with applyListPre. Pre mode only shows the list passed in the
 * intent and reports "clear" or "finish" back through setResult, which onActivityResult handles.
 * The selection lives in checkIds and in each user's isCheck; the item click listener changes
 * both, and setPrice reads them to draw the price line and enable btnSubmit.
 */
package com.quarolix.order.list

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.order.R

import kotlinx.android.synthetic.main.order_activity_chose_queen.*

class ChoseQueenActivity : MvvmActivity<ChoseQueenViewModel>() {
    //用户申请的列表
    internal var applyList: ApplyList? = null
    // Handed to the pre-selection screen by btnPre; when a page arrives, its users are removed
    // from applyList's data_all so nobody is listed twice, and its data_all is cleared when that
    // screen returns "clear".
    internal var applyListPre: ApplyList? = null

    //当前的页数
    internal var page = 1
    // Assigned in initRecyclerView, which initEventAndData calls before the observer or the
    // pre-mode branch touches the adapter; reading it any earlier throws
    // UninitializedPropertyAccessException.
    internal lateinit var mAdapter: BaseQuickAdapter<ApplyList.ApplyUser, BaseViewHolder>

    //已选中的用户
    internal var checkIds = arrayListOf<ApplyList.ApplyUser>()
    // Read from the intent and passed to every getApplyList call and to the pre-selection screen.
    internal var orderId: String? = null

    internal var tempConfirmOrder: ConfirmOrder? = null

    // confirmOrderSuccess sets these to true and 20 before showing the call dialog, whose confirm
    // button shows the seconds, e.g. "立即拨打(20s)".
    var canAutoCall = false
    var autoCallTIme = 20

    //主类型
    internal var pro_type: Int? = null

    //是否是预选中的队列
    internal var isPre = false

    companion object {
        /**
         * pro_type travels as an Int extra, so a missing value reads back as 0 in
         * initEventAndData; a null orderId reads back as null.
         */
        fun start(context: Context, orderId: String? = null, pro_type: Int) {
            val intent = Intent(context, ChoseQueenActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("pro_type", pro_type)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.order_activity_chose_queen
    }

    override fun getViewModelClass(): Class<ChoseQueenViewModel> {
        return ChoseQueenViewModel::class.java
    }

    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener { finish() }
        // Double tap: the first tap sets the tag to 1 and posts ResetTagTask for 500 ms later; a
        // second tap that finds the tag still 1 sets it to 2 and scrolls the list to the top.
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            if (it.tag != 1) {
                it.tag = 1
                it.postDelayed(ResetTagTask(it), 500)
            } else {
                it.tag = 2
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            }
        }
        orderId = intent.getStringExtra("orderId")
        // getIntExtra defaults to 0, so pro_type is never null here; the pre-selection screen is
        // started without this extra and therefore runs with 0.
        pro_type = intent.getIntExtra("pro_type", 0)

        // The tips and tv1 are shown for every type except 1.
        if (pro_type == null || pro_type != 1) {
            orderTips.visibility = View.VISIBLE
        } else {
            orderTips.visibility = View.GONE
        }
        tv1.visibility = if (pro_type == null || pro_type != 1) View.VISIBLE else View.GONE
        initRecyclerView()
        btnJoin.setOnClickListener(JoinClickListener(this))
        // Opens this activity in pre mode with request code 666; its "clear" or "finish" result is
        // handled in onActivityResult.
        btnPre.setOnClickListener {
            val intent = Intent(this, ChoseQueenActivity::class.java)
            intent.putExtra("applyList", applyListPre as Parcelable?)
            intent.putExtra("orderId", orderId)
            intent.putExtra("isPre", true)
            startActivityForResult(intent, 666)
        }

        btnVip.setOnClickListener(VipClickListener)

        // Only normal mode observes the view model and pages; pre mode takes its list from the
        // intent alone.
        if (!intent.getBooleanExtra("isPre", false)) {
            mViewModel.applyListData.observe(this) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (it != null) {
                    // A non-empty object_uid means someone was already chosen for this order, so
                    // the screen closes.
                    if (!it.items?.object_uid.isNullOrEmpty()) {
                        ToastUtils.showShort("该订单已完成选人")
                        finish()
                        return@observe
                    }
                    // Remaining seconds = created_at + out_date − now in seconds; e.g. 1000 + 600
                    // − 1500 gives 100 s left. With no items it is 0, which closes the screen.
                    var time =
                        if (it.items == null) 0L else it.items!!.created_at + it.out_date - System.currentTimeMillis() / 1000
                    if (time <= 0) {
                        ToastUtils.showShort("约会选择时间已过，下次手速快点吧！")
                        finish()
                        return@observe
                    }
                    applyList = it
                    // Carries the selection over to the fresh objects: each entry in checkIds is
                    // matched with == against the new data_all, marked checked and kept.
                    // Selections with no match in the new data are dropped.
                    val tempCheckIds = arrayListOf<ApplyList.ApplyUser>()
                    //将现在已经保存的状态转入到新的状态集合中
                    for (uid in checkIds) {
                        it.data_all?.forEach { user ->
                            if (uid == user) {
                                user.isCheck = true
                                tempCheckIds.add(user)
                            }
                        }
                    }

                    checkIds.clear()
                    checkIds.addAll(tempCheckIds)

                    // An order that needs a single person is switched from type 0 to 2, so item
                    // clicks use single selection and setPrice counts at most one.
                    if (applyList?.items?.number == 1 && pro_type != null && pro_type == 0) {
                        pro_type = 2
                    }

                    tvVip.visibility = View.GONE
                    btnVip.visibility = View.GONE
                    if (!it.data_all.isNullOrEmpty()) {
                        //去除重复的用户
                        if (applyListPre != null && applyListPre!!.data_all != null && applyList != null && applyList!!.data_all != null) {
                            // Drops users already held in the pre-selection list.
                            applyList!!.data_all!!.removeAll(applyListPre!!.data_all!!)
                        }

                        //写入显示列表
                        if (it.page == 1) {
                            mAdapter.setNewData(applyList?.data_all)
                            initFootView(1)
                        } else {
                            refreshLayout.finishRefresh()
                            applyList?.data_all?.let { data_all -> mAdapter.addData(data_all) }
                            page = it.page
                        }
                    }
                    initTopView()
                    setPrice()
                }
            }
            // Requests the next page and also passes the MD5 digest of "noPassword" plus the user
            // id, which loadData does not send.
            refreshLayout.setOnLoadMoreListener {
                mViewModel.getApplyList(
                    page + 1,
                    orderId, MD5.getStringMD5("noPassword" + UserUtil.getUid())
                )
            }
            loadData()
        } else {
            // Pre mode: a footer is added only if a list was passed, and refreshing is disabled
            // after one refresh; no observer is registered, so the rows come only from the intent.
            isPre = true
            applyList = intent.getParcelableExtra<ApplyList>("applyList")
            applyList?.let { initFootView(2) }
            mAdapter.setNewData(applyList?.data_all)
            initTopView()
            refreshLayout.autoRefresh()
            refreshLayout.isEnabled = false
        }


        btnCancel.setOnClickListener(CancelClickListener(this))
        btnSubmit.setOnClickListener(SubmitClickListener(this))
        // Posted to the decor view so the hook runs after initialization has finished and all five
        // buttons have listeners.
        window.decorView.post {
            HookViewClickUtil.hookView(
                btnJoin,
                btnPre,
                btnVip,
                btnCancel,
                btnSubmit
            )
        }
    }

    /**
     * 设置价格信息
     */
    private fun setPrice() {
        val items = applyList?.items
        // The price line is hidden when pay_type is 2 or items.pro_type is 1, and drawn only when
        // both applyList and items exist.
        if (applyList == null || items == null || items.pay_type != 2) {
            if (applyList != null && items != null && items.pro_type == 1) {
                tvPrice.visibility = View.INVISIBLE
            } else {
                if (applyList != null && items != null) {
                    tvPrice.visibility = View.VISIBLE
                    if (items.pro_type != 1) {
                        // Counts the selected users, but type 2 counts at most 1. E.g. 2 selected,
                        // reward_price 100, rate 0.1, isPrePay not 2: 2 × 100 × 1.1 = 220 via
                        // toInt, labelled 10% fee. With isPrePay 2 the fee is left out: 200.
                        val number = if (pro_type == null || pro_type != 2)
                            checkIds.size
                        else
                            if (checkIds.isEmpty()) 0 else 1
                        SpanUtils.with(tvPrice)
                            .appendLine("已选中：$number/${applyList?.items?.number} (${items.reward_price}元/人)")
                            .setFontSize(12, true)
                            .append("需支付")
                            .append("${(number * items.reward_price * (if (items.isPrePay == 2) 1.0 else (1 + items.rate))).toInt()}")
                            .append(" 元")
                            .append(
                                if (items.isPrePay == 2) "（手续费已支付）" else "（含${(items.rate * 100).toInt()}%手续费）"
                            )
                            .setFontSize(13, true)
                            .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black2))
                            .create()
                    } else {
                        SpanUtils.with(tvPrice)
                            .append("每分钟")
                            .append("${items.reward_price}")
                            .append(" ")
                            .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER).create()
                    }
                }
            }
        } else {
            tvPrice.visibility = View.INVISIBLE
        }

        // Submit is enabled only while someone is selected. The other test fails only when the
        // adapter is empty and data_all is an empty list; a null applyList or data_all passes it.
        if ((!mAdapter.data.isNullOrEmpty() || applyList?.data_all?.isEmpty() != true) && !checkIds.isEmpty()) {
            btnSubmit.isEnabled = true
            btnSubmit.setBackgroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
        } else {
            btnSubmit.isEnabled = false
            btnSubmit.setBackgroundColor(SkinManager.getInstance().getColor(R.color.base_disabled_color))
        }
    }

    // Restarts paging from page 1; it also runs on every pull-to-refresh.
    fun loadData() {
        page = 1
        mViewModel.getApplyList(page, orderId)
    }

    /**
     * 选人成功的后续操作
     */
    fun confirmOrderSuccess(confirmOrder: ConfirmOrder) {
        confirmOrder.let {
            // Type 0 goes to payment, or shows a notice when there is nothing to pay. Either way
            // it returns "finish" = true, so a normal-mode opener finishes too; other types offer
            // a video call instead.
            if (it.pro_type == 0) {
                if (it.pay_info != null) {
                    PayActivity.start(this, it.pay_info, 0)
                    val intent = Intent()
                    intent.putExtra("finish", true)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    DialogUtil.showAlertDialog(
                        this,
                        "提示",
                        "已选定约会对象！",
                        dismissListener = DialogInterface.OnDismissListener {
                            val intent = Intent()
                            intent.putExtra("finish", true)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    )
                }
            } else {
                autoCallTIme = 20
                canAutoCall = true
                DialogUtil.showAlertDialog(
                    this,
                    "提示",
                    "立即与心仪的女生视频通话？",
                    "立即拨打(${autoCallTIme}s)",
                    "稍后再拨",
                    listener = ConfirmCallClickListener(this, it)
                )
            }
        }
    }

    fun autoCallVideo() {
        // Asks for camera and microphone; the second callback finishes the activity.
        PermissionHelper.requestCameraAndMic(CameraMicGrantedAction(this), { finish() })
    }


    private fun initTopView() {
        applyList?.let {
            totalNum.text =
                if (it.apply_count == 0) "已通知附近300位女生，请尽快选择约会对象" else String.format("已有%d位女生报名，请尽快选择约会对象", it.apply_count)
            // Stops any earlier countdown, because this runs again on every list response and
            // replaces the tick listener.
            orderTime.stop()
            var timeStart = if (it.items == null) 0L else it.items!!.created_at + it.out_date -
                    (System.currentTimeMillis() / 1000)
            orderTime.onChronometerTickListener = Chronometer.OnChronometerTickListener {
                // Post-decrement, so the first tick shows the full remaining time and each tick
                // after it shows one second less.
                val time = timeStart--
                if (time < 0) {
                    orderTime.stop()
                    if (!isPre) {
                        DialogUtil.showAlertDialog(this, message = "约会选择时间已过，点击刷线重设选择时间。") {
                            mViewModel.getApplyList(1, orderId)
                        }
                    } else {
                        finish()
                    }
                } else {
                    // Zero-pads minutes and seconds; e.g. 125 s gives "02" and "05".
                    val minute =
                        if (time / 60 == 0L)
                            "00"
                        else
                            if (time / 60 < 10) "0${time / 60}" else "${time / 60}"
                    val second =
                        if (time % 60 == 0L)
                            "00"
                        else
                            if (time % 60 < 10) "0${time % 60}" else "${time % 60}"
                    // Here it is the ticking Chronometer from the listener, not the ApplyList.
                    it.text = "选择时间剩余$minute:$second"
                }
            }
            orderTime.start()
        }
    }


    private fun initFootView(type: Int) {
        // Only one footer is ever added; later calls do nothing once it exists.
        if (mAdapter.hasFooterLayout()) return
        if (type == 1) {
            val view = View.inflate(this, R.layout.order_foot_chose_queen, null)
            view.findViewById<MaterialButton>(R.id.btnNext).apply {
                setOnClickListener(NextClickListener(this@ChoseQueenActivity))
                post(ButtonPostAction(this))
            }
            view.findViewById<ImageView>(R.id.btnTop).setOnClickListener {
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            }

            mAdapter.addFooterView(view)
        }

        if (type == 2) {
            val view = View.inflate(this, R.layout.order_foot_chose_queen_pre, null)
            view.findViewById<TextView>(R.id.footHint).text =
                String.format("已经备选了%d人", applyList?.data_all?.size)
            // Returns "clear" to the opener, which empties applyListPre's data, reloads and hides
            // btnPre.
            view.findViewById<MaterialButton>(R.id.btnClear).setOnClickListener {
                val intent = Intent()
                intent.putExtra("clear", true)
                setResult(RESULT_OK, intent)
                mAdapter.setNewData(null)
                finish()
            }

            mAdapter.addFooterView(view)
        }


    }

    /**
     * 初始化RecyclerView以及adapter
     */
    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener { loadData() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter =
            object :
                BaseQuickAdapter<ApplyList.ApplyUser, BaseViewHolder>(R.layout.order_item_chose_queen) {
                // Partial rebind: the "checkState" payload sent by notifyItemChanged in the click
                // listener only updates the check mark.
                override fun convert(helper: BaseViewHolder, item: ApplyList.ApplyUser, payloads: List<Any>) {
                    payloads.forEach {
                        when (it) {
                            "checkState" -> {
                                helper.getView<TextView>(R.id.checkState).isSelected = item.isCheck
                            }
                        }
                    }
                    super.convert(helper, item, payloads)
                }

                override fun convert(helper: BaseViewHolder, item: ApplyList.ApplyUser) {
                    GlideUtils.loadHead(
                        helper.getView(R.id.head),
                        item.uid,
                        item.header_version,
                        isCircle = true
                    )
                    //姓名,类型，视频认证
                    helper.setText(R.id.name, item.nickname)
                    helper.setText(R.id.sexFlag, item.age)
                    // The sex badge is selected when sex is 2.
                    helper.getView<TextView>(R.id.sexFlag).isSelected = item.sex == 2
                    //超级会员，高级会员，普通会员
                    helper.setGone(R.id.userType, true)
                    // Levels 1 to 3 map to a badge drawable; any other level passes 0.
                    helper.setBackgroundResource(
                        R.id.userType, when (item.server_level) {
                            1 -> R.drawable.user_type2_1
                            2 -> R.drawable.user_type2_2
                            3 -> R.drawable.user_type2_3
                            else -> 0
                        }
                    )
                    //视频认证
                    helper.getView<TextView>(R.id.realityFlag).visibility =
                        if (item.server_level > 0) View.VISIBLE else View.GONE
                    helper.getView<TextView>(R.id.realityFlag).isSelected = item.server_level > 0
                    //真爱女神，先判断是否需要展示，再判断是否需要显示视频认证,
                    helper.getView<TextView>(R.id.goddessFlag).visibility =
                        if (item.goddess_real == 1) View.VISIBLE else View.GONE
                    helper.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1
                    // The authentication text shows only for goddess_real 1 when applyList's
                    // vip_level is not 0.
                    if (item.goddess_real == 1) {
                        if (applyList?.vip_level != 0) {
                            helper.setGone(R.id.authentication, false)
                            helper.setText(
                                R.id.authentication,
                                "颜值超群,官方认证"
                            )
                        } else {
                            helper.setGone(R.id.authentication, true)
                        }
                    } else {
                        helper.setGone(R.id.authentication, true)
                    }

                    //身高，体重
                    helper.setText(R.id.weight, String.format("%dcm/%dkg", item.height, item.weight))
                    //好评数
                    helper.setGone(R.id.goodEva, false)
                    helper.setText(R.id.goodEva, "好评数" + item.good_high)
                    //信用分
                    helper.setText(R.id.credit, String.format("信用分%s", item.experience))
                    //视频通话按钮
                    helper.setGone(R.id.btn_video, pro_type != null && pro_type == 1)
                    //选定标识
                    helper.getView<TextView>(R.id.checkState).isSelected = item.isCheck
                    //距离
                    helper.setText(R.id.tv_distance, if (!TextUtils.isEmpty(item.lat_lon) && BaseApplication.locationArea != null) {
                        // lat_lon is read as "latitude,longitude"; the straight-line distance in
                        // metres is shown in whole km above 1000, e.g. 2500 gives "距离2km" and 850
                        // gives "距离850m".
                        val split = item.lat_lon.split(",")
                        if (split.size == 2) {
                            val calculateLineDistance = AMapUtils.calculateLineDistance(LatLng(BaseApplication.locationArea.latitude, BaseApplication.locationArea.longitude), LatLng(split[0].toDouble(), split[1].toDouble()))
                            if (calculateLineDistance > 1000) "距离${(calculateLineDistance.div(1000).toInt())}km" else "距离${(calculateLineDistance.toInt())}m"
                        } else "距离未知"
                    } else "距离未知")
                }
            }
        // Taps on the avatar and the video button go to ChildClickListener instead of the item
        // click.
        mAdapter.addChildClickViewIds(R.id.head, R.id.btn_video)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener(ChildClickListener(this))
        //点击item变更选择状态
        mAdapter.setOnItemClickListener { adapter, view, position ->
            //单选模式
            if (pro_type == null || pro_type != 0) {
                //只允许选中一人，先取消之前的选中
                if (checkIds.size == 1) {
                    (adapter.data as MutableList<ApplyList.ApplyUser>).forEachIndexed { index, user ->
                        if (checkIds[0].uid == user.uid) {
                            user.isCheck = false
                            adapter.notifyItemChanged(index, "checkState")
                        }
                    }
                }
            }
            //变更显示
            view.findViewById<TextView>(R.id.checkState).also { it.isSelected = !it.isSelected }
            //变更数据
            (adapter.data[position] as ApplyList.ApplyUser).apply {
                // The flag is taken from the toggled view, so the data follows what the user sees.
                isCheck = view.findViewById<TextView>(R.id.checkState).isSelected
                //选中的话
                if (isCheck) {
                    if (pro_type == null || pro_type != 0) {
                        checkIds.clear()
                        checkIds.add(this)
                    } else {
                        // Type 0 allows up to items.number users (0 when unknown). E.g. with
                        // number 3 and three picked, a fourth tap shows a toast and the check is
                        // undone.
                        if (checkIds.size >= (applyList?.items?.number ?: 0)) {
                            ToastUtils.showShort("你的需求人数为${applyList?.items?.number}，最多可选择${applyList?.items?.number}人")
                            this.isCheck = false
                            view.findViewById<TextView>(R.id.checkState).isSelected = isCheck
                            return@setOnItemClickListener
                        }
                        checkIds.add(this)
                    }
                } else {
                    if (pro_type == null || pro_type != 0) {
                        checkIds.clear()
                    } else {
                        checkIds.remove(this)
                    }
                }
            }

            //重设价格
            setPrice()
        }


        // Triggers the refresh listener, which calls loadData.
        refreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the pre-selection screen are handled; "clear" reloads without the pre
        // list, and "finish" closes this screen as well.
        if (requestCode == 666) {
            if (data != null) {
                if (data.getBooleanExtra("clear", false)) {
                    applyListPre?.data_all?.clear()
                    loadData()
                    btnPre.visibility = View.GONE
                } else if (data.getBooleanExtra("finish", false)) {
                    finish()
                }
            }
        }
    }


}
