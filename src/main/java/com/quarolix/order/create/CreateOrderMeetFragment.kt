/*
 * Drives a step-by-step order form for arranging a meeting, where an animated flag marks the
 * current field and moves from theme (tv1) to place (tv2), time (tv3), demand (tv4) and reward
 * (tv5) as each is filled. initEvent reads the OrderInfo from the host activity's intent and fills
 * either a target-user card or a random nearby-users banner. It then wires the click and focus
 * listeners. setFirstTheme, setTv1 and moveFlag keep orderInfo.items[0], the visible labels and
 * the flag position in step with each other. The chosen place comes back through onActivityResult,
 * which stores it on orderInfo and opens the place-note editor.
 */
package com.quarolix.order.create

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.XUtils
import com.quarolix.order.R

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import kotlinx.android.synthetic.main.order_fragment_create_order_meet.*
import kotlinx.android.synthetic.main.order_item_flow_theme.view.*

class CreateOrderMeetFragment : MvvmFragment<CreateOrderViewModel>() {
    // Assigned in initEvent from the "orderInfo" intent extra, or a fresh OrderInfo when that
    // extra is absent; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var orderInfo: OrderInfo

    // Set by setFirstTheme: true only when the first theme's ob_id is "1", "2", "3" or "9", and
    // mirrored into orderInfo.demand as 1 or 0.
    var isShowDrink: Boolean = false

    // Only read when et1 is opened for editing, to decide whether it gets the custom-input hint.
    var isShowDiyHint: Boolean = false


    override fun getLayout(): Int = R.layout.order_fragment_create_order_meet

    // Holds the endless flag animation so onDestroyView can stop it; otherwise the animator would
    // keep running against the destroyed view.
    private var flagAnim: ObjectAnimator? = null

    override fun onDestroyView() {
        flagAnim?.cancel()
        flagAnim = null
        super.onDestroyView()
    }

    override fun getViewModelClass(): Class<CreateOrderViewModel> {
        return CreateOrderViewModel::class.java
    }

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, toolbar)
        toolbar.setNavigationOnClickListener { mActivity?.finish() }

        flagStartAnim()
        // Must run before any listener below reads orderInfo, because the property is lateinit.
        orderInfo = mActivity?.intent?.getParcelableExtra<OrderInfo>("orderInfo") ?: OrderInfo()

        showLoading(false)
        mViewModel?.themeList?.observe(this, ThemeListObserver(this))

        // Captured once here, so later listeners such as addThemeBtn and DemandDialogClickListener
        // keep the user from launch time even if orderInfo.targetUser changes.
        val targetUser = orderInfo.targetUser
        if (targetUser != null) {
            card_top.isGone = true
            val sexFlag = mView.findViewById<TextView>(R.id.sexFlag)
            val realityFlag = mView.findViewById<TextView>(R.id.realityFlag)
            val goddessFlag = mView.findViewById<TextView>(R.id.goddessFlag)
            // Attaches the order to this user; the else branch clears object_uid so an order
            // without a target carries no recipient id.
            orderInfo.object_uid = targetUser.id

            head.isVisible = true
            name.isVisible = true
            sexFlag.isVisible = true
            height.isVisible = true
            realityFlag.isVisible = true
            goddessFlag.isVisible = true

            GlideUtils.loadHead(head, targetUser.id, targetUser.header_version, false, true)
            name.text = targetUser.nickname
            sexFlag.isSelected = targetUser.sex == 2
            sexFlag.text = targetUser.age

            // The reality badge shows only when is_real is nonzero and the user is not
            // goddess_real; for is_real=1 and goddess_real=1 only the goddess badge is visible.
            realityFlag.isVisible = targetUser.is_real != 0 && targetUser.goddess_real != 1
            goddessFlag.isVisible = targetUser.goddess_real == 1

            realityFlag.isSelected = targetUser.is_real == 1
            goddessFlag.isSelected = targetUser.goddess_real == 1

            // Distance between the target user and the current location, in km above 1000 m
            var location = " 距离未知"
            // lat_lon is expected as "latitude,longitude"; the distance is skipped and the unknown
            // text kept when it is empty or no current location is known.
            if (!TextUtils.isEmpty(targetUser.lat_lon) && BaseApplication.locationArea != null) {
                val splitLatLon = targetUser.lat_lon.split(",")
                val latitude = splitLatLon.get(0).toDouble()
                val longitude = splitLatLon.get(1).toDouble()
                val cal = AMapUtils.calculateLineDistance(
                    LatLng(latitude, longitude),
                    LatLng(
                        BaseApplication.locationArea.latitude,
                        BaseApplication.locationArea.longitude
                    )
                )
                // The km value is truncated, not rounded: 2500 m gives "2km", and exactly 1000 m
                // stays "1000m" because the test is strictly greater.
                if (cal > 1000) {
                    location = " 距你" + (cal / 1000).toInt() + "km"
                } else {
                    location = " 距你" + cal.toInt() + "m"
                }
            }
            height.text = String.format("%dcm/%dkg %s", targetUser.height, targetUser.weight, location)
        } else {
            // Without a target user the top banner is shown, filled with a random count and random
            // head list by initTop.
            card_top.isGone = false
            orderInfo.object_uid = null
            initTop()
        }

        // Swaps the static label for the editable et1 in place, copying its text so editing starts
        // from what was shown.
        et1label.setOnClickListener {
            it.visibility = View.GONE
            et1.run {
                visibility = View.VISIBLE
                // Drops input whose source equals a single newline, so pressing enter does not add
                // a line break to the one-line theme text.
                var filter = InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->
                    if ("\n".equals(source)) {
                        return@InputFilter ""
                    } else {
                        return@InputFilter source
                    }
                }
                filters = arrayOf(filter)
                setText(et1label.text)
                if (isShowDiyHint) {
                    hint = "请输入选了啥"
                }
                imeOptions = EditorInfo.IME_ACTION_DONE
                // moveFlag calls etClearFocus, which makes et1 unfocusable, so it has to come
                // before focusability is turned back on and focus is requested below.
                moveFlag(v = tv1)
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                setTextSize(20f)
                // Puts the cursor after the last character; max guards against a negative index.
                setSelection(Math.max(0, length()))
            }
        }


        // On losing focus, the editor hides and the label comes back showing the edited text,
        // which undoes the swap made by the label's click listener.
        et1.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    v.visibility = View.GONE
                    et1label.run {
                        visibility = View.VISIBLE
                        text = et1.text
                    }
                }
            }
        }

        addThemeBtn.setOnClickListener {
            // Lazily allocates one empty slot per allowed theme, so for total_item = 3 items
            // becomes [null, null, null].
            if (orderInfo.items.isNullOrEmpty()) {
                orderInfo.items = arrayOfNulls(orderInfo.total_item)
            }

            if (targetUser != null) {
                // With a target user, a filled last slot means every slot is taken, so the
                // custom-theme screen is opened instead of loading more themes.
                if (orderInfo.items.last() != null) {
                    mActivity?.run {
                        this@CreateOrderMeetFragment.startActivityForResult(
                            Intent(this, CreateOrderDiyActivity::class.java)
                                .putExtra("orderInfo", orderInfo),
                            666
                        )
                    }
                } else {
                    mViewModel?.run {
                        // Dropping existing observers before adding a fresh one keeps a single
                        // ThemeListObserver, so the reloaded list is not handled twice.
                        themeList.removeObservers(this@CreateOrderMeetFragment)
                        themeList.observe(
                            this@CreateOrderMeetFragment, ThemeListObserver(
                                this@CreateOrderMeetFragment
                            )
                        )
                        requestProList(999, "source_rqd")
                    }
                }
            } else {
                // Without a target user, the current theme slots are shown in an image-list dialog
                // instead.
                ImageListDialogFragment.newInstance(orderInfo.items)
                    .show(childFragmentManager, "imageList")
            }
        }

        tv2.setOnClickListener {
            // The place screen opens only once a first theme is chosen, because it needs that
            // theme's keyword and ob_id.
            val poiItem = orderInfo.items[0]
            if (poiItem != null) {
                mActivity?.run {
                    CreateOrderAddressActivity.start(
                        this, this@CreateOrderMeetFragment,
                        poiItem.pro_keywork, tv1.text.toString(), poiItem.ob_id
                    )
                }
            }

            // Runs even when no theme is set, so any open editor is closed on every tap.
            etClearFocus()
        }

        tv3.setOnClickListener(TimeDialogClickListener(this))
        tv4.setOnClickListener(DemandDialogClickListener(this, targetUser))
        tv5.setOnClickListener(RewardDialogClickListener(this))

        btnSubmit.setOnClickListener(OrderSubmitClickListener(this))

        // Posted so the views are hooked only after the current layout pass has run.
        toolbar.post {
            HookViewClickUtil.hookView(
                tv1,
                et1label, tv1,
                tv2,
                tv3,
                tv4,
                tv5,
                btnSubmit
            )
        }

        // A view holds one OnFocusChangeListener, so et1 runs the one set earlier in this method
        // after this one. The listener set on et2 in onActivityResult takes the place of this one.
        val onFocusChangeListener = SensitiveWordFocusListener

        tv1.onFocusChangeListener = onFocusChangeListener

        // Captures the label-swap listener from above before it is replaced, so the combined
        // listener can still call it after the shared one.
        val et1Listener = et1.onFocusChangeListener
        et1.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangeListener.onFocusChange(v, hasFocus)
            et1Listener?.onFocusChange(v, hasFocus)
        }
        et2.onFocusChangeListener = onFocusChangeListener
    }

    private fun initTop() {
        // A random count between 100 and 200 inclusive, shown in accent colour as the number of
        // nearby users.
        val viewerCount = (100..200).random()
        SpanUtils.with(mb_top)
            .append("$viewerCount")
            .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
            .setBold()
            .setFontSize(15, true)
            .appendLine("位附近的女生")
            .append("正在等你来邀约哟~")
            .create()

        // Takes 20 distinct ids from the shuffled range (201 ids in debug builds, 71 otherwise),
        // shared by the adapter and the item decoration.
        val viewerList = (if (XUtils.isAppDebug()) 100000..100200 else 103000..103070).shuffled()
            .take(20)
            .toMutableList()
        top_list.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        top_list.adapter = HeadAdapter(viewerList, R.layout.base_item_iv_head, viewerList)
        top_list.addItemDecoration(TopListDecoration(viewerList))
    }

    // Rebuilds the theme area from orderInfo.items and the optional "theme" intent extra, starting
    // from the placeholder prompt, which puts the flag on tv1.
    public fun getPassTheme() {
        setTv1(false, "约她做什么？")

        val theme = mActivity?.intent?.getParcelableExtra<ThemeItem>("theme")
        val items = orderInfo.items
        if (!items.isNullOrEmpty()) {
            // If slots exist but the first is empty, only the passed theme, if any, is applied and
            // the extra chips are left as they are.
            if (orderInfo.items[0] == null) {
                if (theme != null)
                    setFirstTheme(theme)
                return
            }

            setFirstTheme(orderInfo.items[0]!!)
            flowLayout.removeAllViews()
            // Re-creates one removable chip per filled slot after the first; each delete listener
            // gets the slot index and its own view.
            orderInfo.items.forEachIndexed { index, any ->
                if (index != 0 && any is ThemeItem) {
                    orderInfo.items[index] = any
                    val themeView = View.inflate(mActivity, R.layout.order_item_flow_theme, null)
                    themeView.findViewById<TextView>(R.id.themeName).text = String.format("+ %s", any.pro_name)
                    themeView.btnDelete.setOnClickListener(
                        PassThemeClickListener(
                            index,
                            themeView,
                            this
                        )
                    )
                    flowLayout.addView(themeView)
                }
            }
        }

        // With no slots allocated yet, a passed theme allocates them and becomes the first theme.
        if (items.isNullOrEmpty() && theme != null) {
            orderInfo.items = arrayOfNulls(orderInfo.total_item)
            setFirstTheme(theme)
        }
    }

    // Null input does nothing. Otherwise the label text is chosen, the theme is stored in slot 0,
    // later fields are reset and the header image is reloaded.
    fun setFirstTheme(themeItem: ThemeItem?) {
        if (themeItem != null) {
            if (et1.isVisible) {
                et1label.visibility = View.INVISIBLE
            } else {
                et1label.visibility = View.VISIBLE
                // Only replace the label while it is empty or still shows the previous theme's text
                if (et1label.text.isNullOrEmpty() || et1label.text == orderInfo.items[0]?.pro_info) {

                    // Text fallback order is the theme's own pro_info, then orderInfo.pro_txt,
                    // then the pro_info of the loaded theme with the same ob_id; the last match
                    // wins, and the result is empty if none matches.
                    et1label.text = if (themeItem.pro_info.isNotEmpty()) themeItem.pro_info else {
                        if (orderInfo.pro_txt.isNullOrEmpty()) {
                            var proInfo = ""
                            mViewModel?.themeList?.value?.pro_list?.forEach {
                                if (themeItem.ob_id == it.ob_id) {
                                    proInfo = it.pro_info
                                }
                            }

                            proInfo
                        } else {
                            orderInfo.pro_txt
                        }
                    }
                }
            }

            // Needs orderInfo.items to have at least one slot; callers allocate it before calling.
            orderInfo.items[0] = themeItem

            isShowDrink = orderInfo.items[0]?.ob_id == "1" ||
                orderInfo.items[0]?.ob_id == "2" ||
                orderInfo.items[0]?.ob_id == "3" ||
                orderInfo.items[0]?.ob_id == "9"
            orderInfo.demand = if (isShowDrink) 1 else 0

            // For themes outside the drink set with a target user, the party size is fixed at 1
            // and the demand field is hidden.
            if (!isShowDrink) {
                if (orderInfo.targetUser != null) {
                    orderInfo.number = 1
                    tv4.isGone = true
                } else {
                    tv4.isVisible = true
                }
            } else {
                tv4.isVisible = true
            }

            // Any earlier reward is dropped because it belonged to the previous theme.
            orderInfo.reward_price = null

            // For ob_id "9", setTv1(true) first opens tv1 for typing with the flag on tv1, then
            // the flag is moved to tv3. Posting waits until tv1 is laid out.
            if (themeItem.ob_id == "9") {
                tv1.post {
                    setTv1(true)
                    moveFlag(v = tv3)
                }
            } else
                setTv1(false, themeItem.pro_name)
            tv2.text = "地点"
            et2label.text = "可备注包间，场地编号等信息"
            // Time, demand and reward go back to their default labels and are greyed and disabled
            // until the flag reaches them.
            reSetView(tv3.apply { text = "时间" })
            reSetView(tv4.apply { text = "要求" })
            reSetView(tv5.apply { text = "打赏" })

            // The cover is centre-cropped and then overlaid with translucent black, so text drawn
            // over top_bg stays readable.
            GlideApp.with(top_bg)
                .load(themeItem.pro_max_cover)
                .placeholder(R.drawable.place_img)
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            ColorFilterTransformation(
                                Color.parseColor(
                                    "#60000000"
                                )
                            )
                        )
                    )
                )
                .into(top_bg)
        }
    }

    // In DIY mode tv1 becomes an editable 20-size field; otherwise it is a fixed 33-size title.
    fun setTv1(isDiy: Boolean, themeName: String? = null) {
        if (isDiy) {
            tv1.apply {
                setText(themeName ?: "")
                isFocusableInTouchMode = true
                isFocusable = true
                requestFocus()
                setTextSize(20f)

                // With no name yet, the flag stays on tv1; with a name, it skips to tv3 and tv2 is
                // enabled as well.
                moveFlag(v = if (themeName == null) tv1 else tv3)
                if (themeName != null) {
                    tv2.run {
                        setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                        isEnabled = true
                    }
                }
            }

            mActivity?.run {
                // Registered on every DIY call; the callback receives the keyboard height.
                KeyboardUtils.registerSoftInputChangedListener(this) {
                    // Keyboard hidden: move the flag on to the location once a theme name was typed
                    if (it < 10) {
                        if (!tv1.text.isNullOrEmpty() && tv2.text == "地点") {
                            moveFlag(v = tv2)
                        }
                    }
                }
            }
        } else {
            tv1.apply {
                isFocusable = false
                isFocusableInTouchMode = false
                setText(themeName)
                setTextSize(33f)

                // A name containing "做什么" is the placeholder prompt and keeps the flag on tv1; any
                // other name, or null, moves it to tv2.
                moveFlag(if (themeName?.contains("做什么") == true) tv1 else tv2)
            }
        }
    }

    // Clears editor focus first, then anchors the flag centred on v and the line just below v, and
    // enables v in black text as the current step.
    fun moveFlag(v: TextView) {
        etClearFocus()
        // Layout params are reassigned rather than edited in place so the new constraints trigger
        // a layout pass.
        flag.layoutParams = (flag.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = v.id
            bottomToBottom = v.id
        }
        flag.isVisible = true
        flag_line.layoutParams = (flag_line.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToBottom = v.id
        }
        flag_line.isVisible = true

        v.apply {
            setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
            isEnabled = true
        }
    }

    // The opposite of moveFlag's enabling: grey text and clicks disabled.
    private fun reSetView(v: TextView) {
        v.apply {
            setTextColor(SkinManager.getInstance().getColor(R.color.text_black2))
            isEnabled = false
        }
    }

    // Sends the flow back to the reward step with no price chosen.
    fun reSetPrice() {
        moveFlag(v = tv5)
        tv5.text = "打赏"
        orderInfo.reward_price = null
    }

    private fun flagStartAnim() {
        // The flag nudges 10 px right and back every 800 ms; repeatCount -1 repeats it forever
        // until flagAnim is cancelled.
        val translationX = ObjectAnimator.ofFloat(flag, "translationX", 0f, 10f, 0f)
        translationX.repeatCount = -1
        translationX.repeatMode = ValueAnimator.RESTART
        translationX.duration = 800
        translationX.start()
        flagAnim = translationX
    }

    // Making a focused EditText unfocusable drops its focus, which fires the focus-lost listeners
    // that swap the editors back to their labels.
    fun etClearFocus() {
        tv1.clearFocus()
        et1.run {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        et2.run {
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 666 results carrying a PoiItem under "item" are handled; a missing intent
        // or item leaves the form unchanged.
        if (requestCode == 666) {
            data?.run {
                val item: PoiItem? = getParcelableExtra<PoiItem>("item")
                item?.run {
                    // Both the id and the whole PoiItem are kept on orderInfo, and the place title
                    // replaces the default place label.
                    orderInfo.poiid = poiId
                    orderInfo.poiItem = this

                    tv2.text = title

                    et2label.isVisible = true

                    // With a place chosen, the flag advances to the time step.
                    moveFlag(v = tv3)

                    // Reinstalled on every result, so the place-note editor always opens
                    // pre-filled with the current label text, like the theme editor.
                    et2label.setOnClickListener {
                        it.visibility = View.GONE
                        et2.run {
                            visibility = View.VISIBLE

                            // Like et1's filter, this drops a lone newline so the note stays on
                            // one line.
                            filters = arrayOf(InputFilter { source: CharSequence, _: Int, _: Int, _: Spanned, _: Int, _: Int ->
                                if ("\n" == source) {
                                    return@InputFilter ""
                                } else {
                                    return@InputFilter source
                                }
                            })

                            setText(et2label.text)
                            hint = "请输入可备注包间，场地编号等信息"

                            imeOptions = EditorInfo.IME_ACTION_DONE
                            isFocusable = true
                            isFocusableInTouchMode = true
                            requestFocus()
                            // Unlike et1, the size here is given explicitly in dip.
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                            setSelection(Math.max(0, length()))
                        }
                    }

                    // On losing focus, the note editor hides and its text is copied back onto the
                    // label.
                    et2.onFocusChangeListener = object : OnFocusChangeListener {
                        override fun onFocusChange(v: View, hasFocus: Boolean) {
                            if (!hasFocus) {
                                v.visibility = View.GONE
                                et2label.run {
                                    visibility = View.VISIBLE
                                    text = et2.text
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
