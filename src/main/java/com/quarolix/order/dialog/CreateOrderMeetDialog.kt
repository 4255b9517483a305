/*
 * Drives a step-by-step order form inside a dialog, with a moving flag marking the current step.
 * It also shows the target user's card, keeps theme slots in orderInfo.items and fills in the
 * chosen address. newInstance packs the arguments, and initEventAndData reads them back and wires
 * the listeners. The theme setup code (getPassTheme, setFirstTheme, setTv1) rewrites orderInfo and
 * the step labels. moveFlag, reSetView and etClearFocus switch which row is active or editable.
 * All of these share the mutable orderInfo and the view tree, so they must only run between view
 * creation and onDestroyView.
 */
package com.quarolix.order.dialog

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.internal.FlowLayout
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.loadHead
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.skin.SkinManager
import com.quarolix.order.R
import com.quarolix.order.create.CreateOrderAddressActivity
import com.quarolix.order.create.CreateOrderViewModel
import jp.wasabeef.glide.transformations.ColorFilterTransformation

class CreateOrderMeetDialog : MvvmDialog<CreateOrderViewModel>() {

    /**
     * Assigned in initEventAndData from the arguments; reading it before that throws because it is
     * lateinit.
     */
    lateinit var orderInfo: OrderInfo

    var isShowDiyHint = false

    /**
     * Set by setFirstTheme from the main theme's ob_id; it also decides orderInfo.demand and
     * whether the tv4 row is shown.
     */
    var isShowDrink = false

    /**
     * Tracks whether a soft-input listener is registered, so setTv1 can drop the old one before
     * adding another and onDestroyView can remove the last one.
     */
    private var softInputRegistered = false

    /**
     * Kept so the infinite flag animation can be cancelled on restart and in onDestroyView.
     */
    private var flagAnimator: ObjectAnimator? = null

    //主题,orderInfo
    companion object {
        @JvmStatic
        fun newInstance(theme: ThemeItem? = null, orderInfo: OrderInfo? = null) = CreateOrderMeetDialog().apply {
            val pass = Bundle()
            val items = arrayOfNulls<ThemeItem>(3)
            orderInfo?.items?.forEachIndexed { index, itm -> items[index] = itm }
            orderInfo?.items = items
            orderInfo?.clear2()
            pass.putParcelable("theme", theme)
            pass.putParcelable("orderInfo", orderInfo)
            arguments = pass
        }
    }

    override fun getViewModelClass() = CreateOrderViewModel::class.java

    override fun getLayout() = R.layout.order_dialog_create_order_meet

    /**
     * flagStartAnim calls requireView, so this setup depends on the view already existing when the
     * base class invokes it.
     */
    override fun initEventAndData() {
        flagStartAnim()
        // With no "orderInfo" argument the dialog works on a new empty OrderInfo.
        orderInfo = arguments?.getParcelable<OrderInfo>("orderInfo")?.run { this } ?: OrderInfo()

        showLoading(false)

        // The observer is bound to this dialog's lifecycle.
        mViewModel?.themeList?.observe(this, ThemeObserver(this))

        //设置对象
        val targetUser = orderInfo.targetUser
        // With a target user, the profile card is shown and object_uid is set. Without one, the
        // run branch clears object_uid.
        targetUser?.apply {
            val flag_diamond = mView.findViewById<TextView>(R.id.sexFlag)
            val flag_auth = mView.findViewById<TextView>(R.id.realityFlag)
            val flag_goddess = mView.findViewById<TextView>(R.id.goddessFlag)
            orderInfo.object_uid = id

            requireView().findViewById<ImageView>(R.id.head).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            flag_diamond.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.height).visibility = View.VISIBLE
            flag_auth.visibility = View.VISIBLE
            flag_goddess.visibility = View.VISIBLE
            val head = requireView().findViewById<ImageView>(R.id.head)
            loadHead(head, id, header_version, circle = true)
            requireView().findViewById<TextView>(R.id.name).text = nickname
            flag_diamond.isSelected = sex == 2
            flag_diamond.text = age
            // The auth flag is hidden when goddess_real is 1, so at most one of the two badges is
            // visible. This overrides the VISIBLE set a few lines above.
            flag_auth.visibility = if (is_real != 0 && goddess_real != 1) View.VISIBLE else View.GONE
            flag_goddess.visibility = if (goddess_real == 1) View.VISIBLE else View.GONE
            flag_auth.isSelected = is_real == 1
            flag_goddess.isSelected = goddess_real == 1
            var diststr = " 距离未知"
            // Distance is shown only when the user has a "lat,lon" string and the app has a
            // current location.
            if (!TextUtils.isEmpty(lat_lon) && BaseApplication.locationArea != null) {
                val latlon = lat_lon.split(",")
                val lat_lon = LatLng(latlon[0].toDouble(), latlon[1].toDouble())
                val dist =
                    AMapUtils.calculateLineDistance(
                        lat_lon,
                        LatLng(BaseApplication.locationArea!!.latitude, BaseApplication.locationArea!!.longitude)
                    )
                // Values above 1000 m are shown in whole km, truncated, so 2500.7 gives " 距你2km".
                // Exactly 1000 stays in metres as " 距你1000m".
                diststr = if (dist > 1000) {
                    " 距你${(dist / 1000).toInt()}km"
                } else {
                    " 距你${dist.toInt()}m"
                }
            }
            // For example, height 170, weight 55 and a distance of 800.4 give "170cm/55kg
            // 距你800m".
            requireView().findViewById<TextView>(R.id.height).text = String.format("%dcm/%dkg %s", height, weight, diststr)
        } ?: run {
            orderInfo.object_uid = null
        }


        //创作
        requireView().findViewById<TextView>(R.id.et1label).setOnClickListener(Et1ClickListener(this))

        // Hides the editor and shows its text in the label when focus leaves. This listener is
        // captured and chained further down.
        requireView().findViewById<AppCompatEditText>(R.id.et1).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    v.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.et1label).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.et1label).text = requireView().findViewById<AppCompatEditText>(R.id.et1).text
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.addThemeBtn).setOnClickListener(ThemeClickListener(this, targetUser))


        //地址
        requireView().findViewById<TextView>(R.id.tv2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The address picker opens only once a main theme is in slot 0; focus is cleared
                // either way.
                val item = orderInfo.items[0]
                if (item != null) {
                    val context = mActivity
                    if (context != null) {
                        CreateOrderAddressActivity.start(
                            context,
                            this@CreateOrderMeetDialog,
                            item.pro_keywork,
                            requireView().findViewById<AppCompatEditText>(R.id.tv1).text.toString(),
                            item.ob_id
                        )
                    }
                }
                etClearFocus()
            }
        })

        //时间
        requireView().findViewById<TextView>(R.id.tv3).setOnClickListener(TimeClickListener(this))

        //要求
        requireView().findViewById<TextView>(R.id.tv4).setOnClickListener(DemandClickListener(this, targetUser))

        //打赏
        requireView().findViewById<TextView>(R.id.tv5).setOnClickListener(RewardDialogClickListener(this))

        //下单
        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListener(SubmitClickListener(this))

        // Posted so the call runs after the views have been laid out.
        requireView().findViewById<AppCompatEditText>(R.id.tv1).post {
            HookViewClickUtil.hookView(
                requireView().findViewById<AppCompatEditText>(R.id.tv1),
                requireView().findViewById<TextView>(R.id.et1label),
                requireView().findViewById<AppCompatEditText>(R.id.tv1),
                requireView().findViewById<TextView>(R.id.tv2),
                requireView().findViewById<TextView>(R.id.tv3),
                requireView().findViewById<TextView>(R.id.tv4),
                requireView().findViewById<TextView>(R.id.tv5),
                requireView().findViewById<TextView>(R.id.btnSubmit)
            )
        }

        // This listener is shared by tv1, et1 and et2.
        val listener = SensitiveWordFocusListener
        requireView().findViewById<AppCompatEditText>(R.id.tv1).onFocusChangeListener = listener
        // The listener set earlier on et1 is read here before being replaced, so both run: the
        // sensitive-word check first, then the label swap. Reordering these lines would lose the
        // label behaviour.
        val et1Listener = requireView().findViewById<AppCompatEditText>(R.id.et1).onFocusChangeListener
        requireView().findViewById<AppCompatEditText>(R.id.et1).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            listener.onFocusChange(v, hasFocus)
            et1Listener?.onFocusChange(v, hasFocus)
        }
        requireView().findViewById<AppCompatEditText>(R.id.et2).onFocusChangeListener = listener
    }

    /*
    * 携带参数处理
    *   orderInfo不为空
    * */
    fun getPassTheme() {
        //重置状态
        setTv1(false, "约她做什么？")
        // The theme passed in the arguments is used only when slot 0 is empty.
        val tmp = arguments?.getParcelable<ThemeItem?>("theme")?.run { this }

        // When slot 0 already has a theme, it is re-applied and the flow layout is rebuilt with
        // one removable chip per filled slot after 0.
        if (!orderInfo.items.isNullOrEmpty()) {
            if (orderInfo.items[0] == null) {
                tmp?.run { setFirstTheme(this) }
                return
            }
            orderInfo.items[0].let {
                val theme = orderInfo.items[0]
                theme?.run { setFirstTheme(this) }

                requireView().findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()

                orderInfo.items.forEachIndexed { index, theme ->
                    if (index == 0 || theme !is ThemeItem) return@forEachIndexed
                    orderInfo.items[index] = theme

                    val viewParent = View.inflate(mActivity, R.layout.order_item_flow_theme, null)
                    val addTheme = viewParent.findViewById<TextView>(R.id.themeName)

                    addTheme?.text = String.format("+ %s", theme.pro_name)
                    // Each chip's delete button gets its slot index and its own view, so removal
                    // can clear the matching slot.
                    viewParent?.findViewById<ImageButton>(R.id.btnDelete)?.setOnClickListener(ThemeRemoveClickListener(index, viewParent, this))
                    requireView().findViewById<FlowLayout>(R.id.flowLayout).addView(viewParent)
                }
            }
        }
        if (orderInfo.items.isNullOrEmpty())
            tmp?.let { setFirstTheme(it) }
    }

    /*
    * 主题设置
    * */
    fun setFirstTheme(theme: ThemeItem?) {
        // A null theme leaves the form unchanged.
        theme ?: return
        // The label keeps user-entered text; it is only replaced when empty or still showing the previous theme's info
        val mvLabel = !(requireView().findViewById<TextView>(R.id.et1label).text.isNullOrEmpty() || requireView().findViewById<TextView>(R.id.et1label).text == orderInfo.items[0]?.pro_info)

        requireView().findViewById<TextView>(R.id.et1label).visibility = View.VISIBLE
        // Fallback order for the label: the theme's pro_info, then orderInfo.pro_txt, then the
        // last entry in the loaded theme list with the same ob_id, then an empty string.
        if (!mvLabel)
            requireView().findViewById<TextView>(R.id.et1label).text = if (theme.pro_info.isNotEmpty()) {
                theme.pro_info
            } else if (!orderInfo.pro_txt.isNullOrEmpty()) orderInfo.pro_txt else {
                mViewModel?.themeList?.value?.pro_list?.lastOrNull { theme.ob_id == it.ob_id }?.pro_info ?: ""
            }
        // This runs only after the label check above, because that check compares against the
        // previous slot-0 theme.
        orderInfo.items[0] = theme
        orderInfo.items[0].let {
            // Only ob_id "1", "2", "3" or "9" set isShowDrink. For any other theme with a target
            // user, number is forced to 1 and the tv4 row is hidden.
            isShowDrink = it?.ob_id == "1" || it?.ob_id == "2" || it?.ob_id == "3" || it?.ob_id == "9"
            orderInfo.demand = if (isShowDrink) 1 else 0

            if (!isShowDrink && orderInfo.targetUser != null) {
                orderInfo.number = 1
                requireView().findViewById<TextView>(R.id.tv4).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv4).visibility = View.VISIBLE
            }
            // Switching theme drops any reward chosen before.
            orderInfo.reward_price = null
            // Theme "9" defers its title setup to a posted runnable; the others get a read-only
            // title with the theme name.
            if (theme.ob_id == "9")
                requireView().findViewById<AppCompatEditText>(R.id.tv1).post(SetFirstThemeRunnable(this@CreateOrderMeetDialog, theme)) else setTv1(false, theme.pro_name)
        }
        // Steps after the title go back to their placeholder text. tv3 to tv5 are disabled with
        // grey text until the flag reaches them.
        requireView().findViewById<TextView>(R.id.tv2).text = "地点"
        requireView().findViewById<TextView>(R.id.et2label).text = "可备注包间，场地编号等信息"
        requireView().findViewById<TextView>(R.id.tv3).text = "时间"
        reSetView(requireView().findViewById(R.id.tv3))
        requireView().findViewById<TextView>(R.id.tv4).text = "要求"
        reSetView(requireView().findViewById(R.id.tv4))
        requireView().findViewById<TextView>(R.id.tv5).text = "打赏"
        reSetView(requireView().findViewById(R.id.tv5))
        // The cover is center-cropped with a translucent dark color filter on top.
        GlideApp.with(requireView().findViewById<ImageView>(R.id.top_bg))
            .load(theme.pro_max_cover)
            .placeholder(R.drawable.place_img)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), ColorFilterTransformation((Color.parseColor("#60000000"))))))
            .into(requireView().findViewById<ImageView>(R.id.top_bg))
    }

    /*
    * 第一项标题
    * */
    fun setTv1(isDiy: Boolean, themeName: String? = null) {
        // In editable mode tv1 takes focus at size 20. The flag goes to tv1 when no name is given,
        // otherwise to tv3.
        if (isDiy) {
            requireView().findViewById<AppCompatEditText>(R.id.tv1).setText(themeName ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.tv1).run {
                isFocusableInTouchMode = true
                isFocusable = true
                requestFocus()
                textSize = 20f
            }
            moveFlag(
                if (themeName == null) requireView().findViewById(R.id.tv1) else
                    requireView().findViewById(R.id.tv3)
            )
            if (themeName != null) {
                requireView().findViewById<TextView>(R.id.tv2).setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                requireView().findViewById<TextView>(R.id.tv2).isEnabled = true
            }

            // The previous keyboard listener is removed before a new one is added, so repeated
            // calls keep a single listener.
            mActivity?.let {
                if (softInputRegistered) KeyboardUtils.unregisterSoftInputChangedListener(it.window)
                softInputRegistered = true
                KeyboardUtils.registerSoftInputChangedListener(it) { height ->
                    if (height < 10 && requireView().findViewById<AppCompatEditText>(R.id.tv1).text.isNullOrEmpty() == false) {
                        if (requireView().findViewById<TextView>(R.id.tv2).text == "地点") {
                            moveFlag(requireView().findViewById<TextView>(R.id.tv2))
                        }
                    }
                }
            }
        } else {
            // In read-only mode the title is shown at size 33. A name containing "做什么", such as
            // the "约她做什么？" prompt set by getPassTheme, keeps the flag on tv1. Any other name moves
            // it to tv2.
            requireView().findViewById<AppCompatEditText>(R.id.tv1).apply {
                isFocusable = false
                isFocusableInTouchMode = false
                setText(themeName)
                textSize = 33f
            }
            moveFlag(if (themeName?.contains("做什么") == true)
                requireView().findViewById(R.id.tv1) else requireView().findViewById(R.id.tv2))
        }
    }

    /**
     * Any running animation is cancelled first so two never drive the flag at once. The flag then
     * shifts 0→10→0 px over 800 ms and repeats until cancelled.
     */
    private fun flagStartAnim() {
        flagAnimator?.cancel()
        flagAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.flag), "translationX", 0f, 10f, 0f).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = 800// 动画持续时间
        }
        flagAnimator?.start()
    }

    /**
     * The keyboard listener and the infinite animator are released here, before the view is torn
     * down.
     */
    override fun onDestroyView() {
        if (softInputRegistered) {
            mActivity?.let { KeyboardUtils.unregisterSoftInputChangedListener(it.window) }
            softInputRegistered = false
        }
        flagAnimator?.cancel()
        flagAnimator = null
        super.onDestroyView()
    }

    /**
     * Marks v as the active step: edit focus is cleared, the flag is centered vertically on v and
     * the line is placed under it. Reassigning layoutParams makes the ConstraintLayout apply the
     * new anchors, and v is then enabled with black text.
     */
    fun moveFlag(v: TextView) {
        etClearFocus()
        requireView().findViewById<ImageView>(R.id.flag).apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                this.topToTop = v.id
                this.bottomToBottom = v.id
            }
            visibility = View.VISIBLE
        }

        requireView().findViewById<View>(R.id.flag_line).apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                this.topToBottom = v.id
            }
            visibility = View.VISIBLE
        }
        v.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
        v.isEnabled = true
    }

    /**
     * Undoes the last two lines of moveFlag: grey text and disabled.
     */
    private fun reSetView(v: TextView) {
        v.setTextColor(SkinManager.getInstance().getColor(R.color.text_black2))
        v.isEnabled = false
    }


    /**
     * Returns to the reward step with no price set.
     */
    fun reSetPrice() {
        moveFlag(requireView().findViewById(R.id.tv5))
        requireView().findViewById<TextView>(R.id.tv5).text = "打赏"
        orderInfo.reward_price = null
    }

    /**
     * Making et1 and et2 non-focusable drops their focus, which fires their focus listeners and
     * swaps each editor back to its label.
     */
    fun etClearFocus() {
        requireView().findViewById<AppCompatEditText>(R.id.tv1).clearFocus()
        requireView().findViewById<AppCompatEditText>(R.id.et1).apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        requireView().findViewById<AppCompatEditText>(R.id.et2).apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    /**
     * Handles only request code 666 with a PoiItem under "item". Other results and a null item are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 666 && data != null) {
            val address = data.getParcelableExtra<PoiItem?>("item")
            if (address != null) {
                orderInfo.poiid = address.poiId
                orderInfo.poiItem = address
                requireView().findViewById<TextView>(R.id.tv2).text = address.title
                requireView().findViewById<TextView>(R.id.et2label).visibility = View.VISIBLE
                // Once a place is picked, the flag advances to the time step.
                moveFlag(requireView().findViewById(R.id.tv3))

                requireView().findViewById<TextView>(R.id.et2label).setOnClickListener(CreateOrderMeetClickListener(this))

                // From here on this listener replaces the one set on et2 in initEventAndData.
                requireView().findViewById<AppCompatEditText>(R.id.et2).onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View, hasFocus: Boolean) {
                        if (!hasFocus) {
                            v.visibility = View.GONE

                            requireView().findViewById<TextView>(R.id.et2label).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.et2label).text = requireView().findViewById<AppCompatEditText>(R.id.et2).text
                        }
                    }
                }
            }
        }
    }

}
