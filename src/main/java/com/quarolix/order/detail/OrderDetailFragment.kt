/*
 * Drives an order detail screen: initEvent wires the toolbar, the action buttons and a lifecycle
 * observer on the view model's order info, and initRecycleView builds a list of target users under
 * an inflated header whose views fill the lateinit fields. Row binding, the Continue button and
 * the report click all read the lateinit orderInfo, so it must be set before any of them runs.
 * Tapping a row toggles that user in checkIds, which swaps the bottom bar to a price panel that
 * setPrice computes from applyList. setChronometer runs a per-second countdown that also drains
 * the auto-call counter armed by confirmOrderSuccess.
 */
package com.quarolix.order.detail

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.order.R
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import kotlinx.android.synthetic.main.order_fragment_order_detail.view.*

class OrderDetailFragment : MvvmFragment<OrderDetailViewModel>() {
    // The header views below come from the list header inflated in initRecycleView, not from the
    // fragment layout. Reading any of them before that call throws
    // UninitializedPropertyAccessException.
    internal lateinit var tvSenderName: TextView
    internal lateinit var status: TextView
    internal lateinit var time: TextView
    private lateinit var address: TextView
    internal lateinit var address_img: ImageView
    internal lateinit var address_memo: TextView
    internal lateinit var price: TextView
    internal lateinit var ivSenderHead: ImageView
    // Read by every row bind, the Continue button and the report click, so it must be assigned
    // before any of them runs.
    internal lateinit var orderInfo: OrderInfo
    internal lateinit var number: TextView
    internal lateinit var sexFlag: TextView
    internal lateinit var userType: ImageView
    internal lateinit var themeName: TextView
    internal lateinit var themePro: TextView
    internal lateinit var meetGroup: Group
    // Set from the activity intent's "orderId" extra in initEvent. Refresh, apply-list and
    // post-sign-in reloads all pass it.
    internal lateinit var orderId: String
    private lateinit var report: TextView
    // Last loaded apply list. When it is null, setPrice leaves the price text as it was.
    internal var applyList: ApplyList? = null
    // setPrice compares this with 2. When it equals 2, at most one person is billed however many
    // users are checked.
    internal var pro_type: Int? = null
    internal var anonymous:Boolean = false

    // Assigned from mAdapter1 in initRecycleView. setPrice reads its data to decide whether submit
    // is enabled.
    internal lateinit var mAdapter: BaseQuickAdapter<OrderInfo.TargetUser, BaseViewHolder>
    // Users ticked in the list. A user is appended on select, and every entry with the same uid is
    // removed on deselect.
    internal var checkIds = ArrayList<OrderInfo.TargetUser>()
    internal var tempConfirmOrder: ConfirmOrder? = null
    // Armed by confirmOrderSuccess for non-zero pro_type. While it is true, each chronometer tick
    // lowers autoCallTIme, and at zero the flag is cleared and autoCallVideo runs once.
    internal var canAutoCall: Boolean = false
    // Seconds before the automatic call. confirmOrderSuccess resets it to 20, matching the "(20s)"
    // button label.
    private var autoCallTIme = 20
    override fun getLayout(): Int {
        return R.layout.order_fragment_order_detail
    }

    override fun getViewModelClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun initEvent() {
        //适配状态栏
        ImmersionUtil.setPaddingSmart(mActivity, requireView().toolbar)
        requireView().toolbar.setNavigationOnClickListener { mActivity?.finish() }
        requireView().btnSer.setOnClickListener(ServiceChatClickListener)
        requireView().btnSerText.setOnClickListener(ServiceChatClickListener2)

        // Sex of the locally stored user, or null when the database has no user row. It is passed
        // to the observer and to the main-button listener.
        var sex: Int? = null
        val user = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()
        if (user != null) {
            sex = user.sex
        }

        // initRecycleView runs before the orderId lookup, so the list and header fields exist even
        // when the intent has no "orderId". In that case initEvent returns here and none of the
        // observer or button listeners below are set.
        initRecycleView()
        orderId = mActivity?.intent?.getStringExtra("orderId") ?: return
        // Glide transformation chain of a center crop plus a color filter, passed to
        // OrderDetailObserver along with the uid and sex.
        val options = MultiTransformation(
            CenterCrop(),
            ColorFilterTransformation(Color.parseColor("#60000000"))
        )
        val uid = UserUtil.getUid()
        // Observation is tied to the fragment's own lifecycle (this), not to its view lifecycle.
        mViewModel?.orderInfo?.observe(this, OrderDetailObserver(this, uid, options, sex))

        // Fires once after 2 s. It only clicks Continue if the view still exists, the button is
        // visible by then and the intent carried dealJump 1.
        requireView().btnContinue.postDelayed({
            if (view?.btnContinue != null && requireView().btnContinue.visibility == View.VISIBLE
                && mActivity?.intent?.getIntExtra("dealJump", 0) == 1
            ) {
                requireView().btnContinue.performClick()
            }
        }, 2000)
        requireView().btnChange.setOnClickListener(OrderOperationClickListener(this))

        // Navigates to the continue screen with the tag stored on top_bg under glide_tag_id, the
        // order's duration and times, and the first item's ob_id. orderInfo must be set and items
        // must be non-empty, or this throws.
        requireView().btnContinue.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.orderContinueFragment, Bundle().apply {
                    putString(
                        "themeImg",
                        requireView().top_bg.getTag(R.id.glide_tag_id).toString()
                    )
                    putInt("duration", orderInfo.duration)
                    putLong("start_time", orderInfo.start_time)
                    putLong("end_time", orderInfo.end_time)
                    putString("pid", orderInfo.items[0]?.ob_id)
                })

        }
        requireView().btnMain.setOnClickListener(OrderMainButtonClickListener(this, sex))
        requireView().btnSubmit.setOnClickListener(ConfirmSelectionClickListener(this))
        // On a payment-success event, the detail is reloaded, the activity is finished and the
        // main order list is opened with argument 1.
        LiveDataBus.get("PaySuccessFresh", Boolean::class.java).observe(this,Observer{
            mViewModel?.getOrderDetail(orderId)
            mActivity?.finish()
            JumpUtil.jumpOrderMainListActivity(1)

        })
    }
    // Linear scan that returns true as soon as an entry equals uid. A null uid matches nothing.
    internal fun findByIdFormArrayList(uidList:List<String>, uid:String?):
            Boolean {
        for (it in uidList) {
            if (it == uid) {
                return true
            }
        }
        return false
    }


    // 立即支付: opens the payment screen for the order's pay info.
    internal fun sdk(paySure: PaySure) {
        PayActivity.start(mActivity, paySure.pay_info, 0)
    }

    // 签到: locates, then signs in through orderSign (LocateAction chain).
    internal fun signOrder() {
        // A fresh OrderMainButtonClickListener with null sex is built here only so LocateAction
        // has a listener to drive.
        LocateAction(OrderMainButtonClickListener(this, null)).invoke()
    }

    internal fun loadData() {//获取选中的用户
        // Fire-and-forget request to the view model with first argument 1. Nothing is returned
        // here.
        mViewModel?.getApplyList(1, orderId)
    }

    internal fun confirmOrderSuccess(confirmOrder:ConfirmOrder) {
        // pro_type 0 with pay_info opens payment, and pro_type 0 without pay_info only shows a
        // confirmation dialog. Any other pro_type arms the auto-call countdown and asks whether to
        // call now.
        if (confirmOrder.pro_type == 0) {
            if (confirmOrder.pay_info != null) {
                PayActivity.start(mActivity, confirmOrder.pay_info, 0)
            } else {
                DialogUtil.showAlertDialog(
                    mActivity,
                    "提示",
                    "已选定约会对象！",
                    dismissListener = ConfirmOrderSuccessDismissListener
                )
            }
        } else {
            // Both are set before the dialog appears, so the countdown is already running while
            // the user decides. It advances only while setChronometer's chronometer is ticking.
            autoCallTIme = 20
            canAutoCall = true
            DialogUtil.showAlertDialog(
                mActivity, "提示", "立即与心仪的女生视频通话？",
                "立即拨打(20s)", "稍后再拨",
                listener = ConfirmOrderClickListener(
                    this,
                    confirmOrder
                )
            )
        }

    }
    /**
     * 获取拼接了距离的 地址
     */
    internal fun setPoiAddress(data: PoiItem) {
        // Distance runs from the POI to BaseApplication.locationArea. For example, 2345.6 m
        // becomes " 距你2km" because toInt truncates, 800.9 m becomes " 距你800m", and exactly 1000 m
        // stays in meters.
        val content =
            if (BaseApplication.locationArea != null) {
                val meter = AMapUtils.calculateLineDistance(
                    LatLng(data.latLonPoint.latitude, data.latLonPoint.longitude),
                    LatLng(
                        BaseApplication.locationArea.latitude,
                        BaseApplication.locationArea.longitude
                    )
                )
                if (meter > 1000) {
                    " 距你${(meter / 1000).toInt()}km"
                } else {
                    " 距你${meter.toInt()}m"
                }
            } else {
                " 距离未知"
            }
        // The foreground color applies to the "地点：" label only. The POI title and the distance
        // suffix follow it.
        SpanUtils.with(address).append("地点：")
            .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black))
            .append(data.title).append(content).create()
        address.visibility = View.VISIBLE
        // The address text and its icon get separate listeners, each built with the same POI.
        address.setOnClickListener(PoiAddressClickListener(data))
        address_img.setOnClickListener(PoiAddressClickListener2(data))
    }
    internal fun orderSign(location: AMapLocation, orderInfo: OrderInfo) {
        // Without a POI on the order, the sign-in stops here with no message.
        val toOrder = orderInfo.poiItem

        if (toOrder == null) {
            return
        }
        val meter = AMapUtils.calculateLineDistance(
            LatLng(location.latitude, location.longitude),
            LatLng(toOrder.latLonPoint.latitude, toOrder.latLonPoint.longitude)
        )

        // Under 500 m the sign-in is sent with the address and a "lat,lon" string, so 499.9 m
        // signs directly while 500 m goes to the dialog. Success toasts and reloads the detail,
        // and failure only hides loading.
        if (meter < 500) {
            mViewModel?.signAsync(orderInfo.id,location.address,""+location.latitude+","+location.longitude,
                CallBack.Builder(
                    {
                        hideLoading()
                        ToastUtils.showShort("签到成功！")
                        mViewModel?.getOrderDetail(orderId)
                    },  {
                        hideLoading()
                    }
                ))
        } else {
            hideLoading()
            // When farther away, the user confirms in a dialog, and SignClickListener receives the
            // same location and order.
            DialogUtil.showAlertDialog(
                mActivity,
                "提示",
                "你距离约会地点较远，平台无法保障您的权益，是否继续签到？",
                "继续签到",
                listener = SignClickListener(
                    this,
                    location,
                    orderInfo
                )
            )
        }
    }
    private fun initRecycleView() {//初始化recycleView
        requireView().recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // convert reads the fragment's orderInfo for every row, so rows can only be bound once
        // orderInfo is set.
        val mAdapter1 = object : BaseQuickAdapter<OrderInfo.TargetUser, BaseViewHolder>(
            R.layout.order_fragment_order_detail_item
        ) {
            override fun convert(helper: BaseViewHolder, item: OrderInfo.TargetUser) {
                val head = helper.getView<ImageView>(R.id.head)

                val sexFlag = helper.getView<TextView>(R.id.sexFlag)
                val userType = helper.getView<ImageView>(R.id.userType)
                val btnCall = helper.getView<ImageButton>(R.id.btnCall)
                val checkState = helper.getView<TextView>(R.id.checkState)
                btnCall.visibility = View.VISIBLE
                // For example, height 170 and weight 55 show "170cm/55kg".
                helper.setText(R.id.weight, String.format("%dcm/%dkg", item.height, item.weight))
                //好评（gone）
                helper.setVisible(R.id.goodEva, false)

                GlideUtils.loadHead(head, item.uid, item.header_version, false, true)
                helper.setText(R.id.name, item.nickname)
                sexFlag.visibility = View.VISIBLE
                sexFlag.text = item.age
                sexFlag.isSelected = item.sex == 2
                userType.visibility = View.GONE
                //选定
                if (orderInfo.status != 1) {
                    checkState.visibility = View.INVISIBLE
                } else {
                    checkState.visibility = View.VISIBLE
                }
                if (orderInfo.pro_type == 0) {//线下选定了对象
                    btnCall.visibility = View.VISIBLE
                    if (orderInfo.right_pay == 1) {
                        checkState.visibility = View.INVISIBLE
                    } else if (orderInfo.status == 2) {
                        checkState.visibility = View.INVISIBLE
                    } else {
                        checkState.visibility = View.VISIBLE
                    }
                } else {
                    // Other pro_type values hide the call button and keep the status-based check
                    // mark.
                    btnCall.visibility = View.INVISIBLE
                }
                //控制距离是否显示
                var sex: Int? = null
                // The local user is read from the database on every row bind. sex 1 takes the
                // first branch, and any other value, including null, takes the else branch.
                val user = XDatabase.getAppDataBase(helper.itemView.context)?.userDao()?.one()
                if (user != null) {
                    sex = user.sex
                }
                when (sex) {//判断是否是女生
                    1 -> {//女
                        helper.setGone(R.id.tv_distance, false)
                        // The message button shows only when status is not 1, the inverse of the
                        // check mark rule.
                        if (orderInfo.status != 1) {
                            helper.setVisible(R.id.btnMessage,true)

                        }else{
                            helper.setVisible(R.id.btnMessage,false)
                        }
                        // 相约 认证视频，标识
                        helper.getView<TextView>(R.id.realityFlag).apply {
                            this.visibility = if (item.server_level > 0) View.VISIBLE else View.GONE
                            this.isSelected = item.server_level > 0
                        }
                        helper.getView<TextView>(R.id.goddessFlag).apply {
                            this.visibility = if (item.goddess_real == 1) View.VISIBLE else View.GONE
                            this.isSelected = item.goddess_real == 1
                        }
                        // The certification text shows only when the row user has goddess_real 1
                        // and the sender's vip_level is not 0. A null sender compares as not 0, so
                        // it also shows.
                        if (item.goddess_real == 1) {
                            if (orderInfo.sender?.vip_level == 0) {
                                helper.setGone(R.id.authentication, true)
                            } else {
                                helper.setGone(R.id.authentication, false)
                                helper.setText(R.id.authentication, "颜值超群,官方认证")
                            }

                        }else{
                            helper.setGone(R.id.authentication, true)
                        }
                        // Measures from BaseApplication.locationArea to the row's "lat,lon"
                        // string, first part as latitude. 1500 m gives "  距离1km" and 600 m gives "
                        // 距你600m". A string that does not split into exactly two parts gives "
                        // 距你未知", and an empty string or unknown location gives "  距离未知".
                        val distance = StringBuilder()
                            .append("  ")
                            .run {
                                if (!TextUtils.isEmpty(item.lat_lon) && BaseApplication.locationArea != null) {
                                    val li = item.lat_lon.split(",")
                                    if (li.size == 2) {
                                        val meter = AMapUtils.calculateLineDistance(
                                            LatLng(
                                                BaseApplication.locationArea.latitude,
                                                BaseApplication.locationArea.longitude
                                            ),
                                            LatLng(
                                                li[0].toDouble(),
                                                li[1].toDouble()
                                            )
                                        )
                                        if (meter > 1000) {
                                            append("距离").append("${(meter / 1000).toInt()}km")
                                        } else {
                                            append("距你").append("${meter.toInt()}m")
                                        }
                                    }else {
                                        append("距你未知")
                                    }
                                }else {
                                    append("距离未知")
                                }
                                // The builder itself is returned, so distance is the StringBuilder
                                // that setText receives.
                                return@run this
                            }
                        helper.setText(R.id.tv_distance,distance)
                    }
                    else -> {//男
                        // In this branch the distance and message button are always hidden, and so
                        // is the certification text. The two badges follow the same rules as the
                        // first branch.
                        helper.setGone(R.id.tv_distance, true)
                        helper.setVisible(R.id.btnMessage,false)
                        // 相约 认证视频，标识
                        helper.getView<TextView>(R.id.realityFlag).apply {
                            this.visibility = if (item.server_level > 0) View.VISIBLE else View.GONE
                            this.isSelected = item.server_level > 0
                        }
                        helper.getView<TextView>(R.id.goddessFlag).apply {
                            this.visibility = if (item.goddess_real == 1) View.VISIBLE else View.GONE
                            this.isSelected = item.goddess_real == 1
                        }
                        helper.setGone(R.id.authentication, true)

                    }
                }
            }
        }
        // Clicks on head, call and message go to ItemChildClickListener. headerWithEmptyEnable
        // keeps the header visible when the list is empty.
        mAdapter1.addChildClickViewIds(R.id.head, R.id.btnCall, R.id.btnMessage)
        mAdapter1.headerWithEmptyEnable = true
        requireView().recyclerView.adapter = mAdapter1
        mAdapter1.setOnItemChildClickListener(ItemChildClickListener(this))
        mAdapter1.setOnItemClickListener (object: OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Selection state lives on the row's checkState view. checkIds is updated to match
                // the new state right after it is toggled.
                val checkState = view.findViewById<TextView>(R.id.checkState)
                checkState.isSelected = !checkState.isSelected
                val targetUser: OrderInfo.TargetUser = adapter.data[position] as OrderInfo.TargetUser
                if (checkState.isSelected) {
                    checkIds.add(targetUser)
                }else {
                    checkIds.removeAll { it.uid == targetUser.uid }
                }
                //选择如果超过0 把查看履历和取消约会 隐藏 显示 合计金额
                if (checkIds.size > 0) {
                    requireView().findViewById<LinearLayout>(R.id.btnChangeLayout).visibility = View.INVISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvPriceLayout).visibility = View.VISIBLE
                    // setPrice runs only while something is selected. Clearing every selection
                    // swaps the layouts back without touching tvPrice or btnSubmit.
                    setPrice()
                }else {
                    requireView().findViewById<LinearLayout>(R.id.btnChangeLayout).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvPriceLayout).visibility = View.INVISIBLE
                }
            }

        })
        mAdapter = mAdapter1
        //头部
        val itemHead = View.inflate(
            mActivity,
            R.layout.order_fragment_order_detail_head,
            null
        )
        meetGroup = itemHead.findViewById(R.id.meetGroup)
        ivSenderHead = itemHead.findViewById(R.id.iv_sender_head)
        tvSenderName = itemHead.findViewById(R.id.tv_sender_name)
        sexFlag = itemHead.findViewById(R.id.sexFlag)
        userType = itemHead.findViewById(R.id.userType)
        time = itemHead.findViewById(R.id.time)
        themeName = itemHead.findViewById(R.id.themeName)
        themePro = itemHead.findViewById(R.id.themePro)
        status = itemHead.findViewById(R.id.status)
        address = itemHead.findViewById(R.id.address)
        address_img = itemHead.findViewById(R.id.addressImg)
        address_memo = itemHead.findViewById(R.id.address_memo)
        number = itemHead.findViewById(R.id.number)
        price = itemHead.findViewById(R.id.price)
        report = itemHead.findViewById(R.id.orderReport)
        // Reads orderInfo at click time and passes its id, the sender nickname (possibly null) and
        // the fixed type "2".
        report.setOnClickListener {
            val id = orderInfo.id
            val nickname =  orderInfo.sender?.nickname
            JumpUtil.jumpOrderReportActivity(id, nickname, "2")
        }

        mAdapter.addHeaderView(itemHead)
        //刷新控件
        requireView().refreshLayout.setOnRefreshListener(OnRefreshListener {
            mViewModel?.getOrderDetail(orderId)

        })
        requireView().refreshLayout.setEnableLoadMore(false)
    }

    private fun setPrice() {//合计支付金额
        // Copying to a local gives the reads below one fixed snapshot of the var property.
        val applyList = this.applyList
        //拼约会付款节点
        val items =  applyList?.items
        // A null items matches none of these branches, so tvPrice keeps its previous visibility
        // and text.
        if (items?.pay_type == 2) {//拼约会
            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.INVISIBLE
        } else if (items?.pro_type == 1) {//抢约会
            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.INVISIBLE
        } else if (items != null) {
            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            // For example, three checked users bill 1 when pro_type is 2 and bill 3 otherwise.
            val num = if (pro_type == 2) {//相约
                if (checkIds.isEmpty()) {
                    0
                }else{
                    1
                }
            } else
                checkIds.size
            if (items.pro_type == 1) {
                SpanUtils.with(requireView().findViewById<TextView>(R.id.tvPrice))
                    .append("每分钟")
                    .append("${items.reward_price}")
                    .append(" ")
                    .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                    .create()
            } else {
                // For example, reward_price 100, num 2 and rate 0.05 with isPrePay not 2 give
                // 100*2*1.05 = 210, shown as "需支付210 元（含5%手续费）". With isPrePay 2 the rate is
                // dropped, giving 200. toInt truncates any fraction.
                SpanUtils.with(requireView().findViewById<TextView>(R.id.tvPrice))
                    .appendLine("已选中：${num}/${applyList?.items?.number} (${items.reward_price}元/人)")
                    .setFontSize(12, true)
                    .append("需支付")
                    .append(
                    (items.reward_price * num * (1+(if (items.isPrePay== 2) 0.0 else items.rate))).toInt().toString()
                    ).append(" 元")
                    .append(if (items.isPrePay == 2) "（手续费已支付）" else {
                        "（含${(items.rate * 100).toInt()}%手续费）"
                    })
                    .setFontSize(13, true)
                    .setForegroundColor(
                        SkinManager.getInstance()
                            .getColor(R.color.text_black2)
                    )
                    .create()
            }
        }

        val data = mAdapter.data
        val dataAll = applyList?.data_all
        // Submit is disabled when nothing is checked, or when the adapter data is empty and
        // data_all is non-null and empty. Otherwise it is enabled with the accent background.
        if ((((data == null) || data.isEmpty()) && (dataAll != null) && dataAll.isEmpty()) || checkIds.isEmpty()) {
            requireView().findViewById<TextView>(R.id.btnSubmit).isEnabled = false
            requireView().findViewById<TextView>(R.id.btnSubmit)
                .setBackgroundColor(
                    SkinManager.getInstance()
                        .getColor(R.color.base_disabled_color)
                )
        } else {
            requireView().findViewById<TextView>(R.id.btnSubmit).isEnabled = true
            requireView().findViewById<TextView>(R.id.btnSubmit)
                .setBackgroundColor(
                    SkinManager.getInstance()
                        .getColor(R.color.colorAccent)
                )
        }
    }

    private fun autoCallVideo() {
        // AutoCallVideoAction is passed as the first callback, and the second callback finishes
        // the activity.
        PermissionHelper.requestCameraAndMic(AutoCallVideoAction(this), {
            mActivity?.finish()
        })
    }

    // listener defaults to a new ChronometerTickListener and is called once when the countdown
    // reaches zero. Passing null only stops and hides the chronometer.
    internal fun setChronometer(
        startTime: Long, currentTime: Long, suffix: String,
        listener: Chronometer.OnChronometerTickListener? = ChronometerTickListener(this)
    ) {
        // Stopping first and then replacing the tick listener means a repeat call restarts the
        // countdown rather than stacking a second one.
        requireView().findViewById<Chronometer>(R.id.orderTime).stop()
        requireView().findViewById<Chronometer>(R.id.orderTime).visibility = View.VISIBLE
        // Whole seconds remaining. For example, startTime 90,500 ms after currentTime gives 90. A
        // start time already passed ends the countdown on the first tick.
        var times1: Long = (startTime - currentTime) / 1000  //单位秒
        requireView().findViewById<Chronometer>(R.id.orderTime).onChronometerTickListener =
            Chronometer.OnChronometerTickListener { chronometer ->
                if (canAutoCall) {
                    // The auto-call counter shares this tick, so it advances only while this
                    // chronometer runs.
                    autoCallTIme--
                    if (autoCallTIme == 0) {
                        canAutoCall = false
                        autoCallVideo()
                    }
                }
                times1--
                if (times1 <= 0) {
                    requireView().findViewById<Chronometer>(R.id.orderTime).stop()
                    listener?.onChronometerTick(chronometer)
                    requireView().findViewById<Chronometer>(R.id.orderTime).visibility =
                        View.INVISIBLE
                } else {
                    // For example, 3725 s left splits into 1 h, 2 min and 5 s, shown as
                    // "01:02:05后" plus the suffix. Hours above 99 print all their digits.
                    val hours: Long = times1 / 3600
                    val minutes: Long = times1 % 3600 / 60
                    val seconds: Long = times1 % 3600 % 60
                    val text = String.format("%s:%s:%s后%s",
                        if (hours < 10) "0$hours" else "" + hours,
                        if (minutes < 10) "0$minutes" else "" + minutes,
                        if (seconds < 10) "0$seconds" else "" + seconds,
                        suffix)
                    chronometer.text = text
                }
            }
        requireView().findViewById<Chronometer>(R.id.orderTime).start()
    }
}
