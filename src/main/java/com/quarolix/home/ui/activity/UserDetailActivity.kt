/*
 * Shows another user's profile and the actions a visitor can take on it: follow, chat, order,
 * share, block, report, view photos and unlock contact details. The uid, type and is_or_id extras
 * are read once in initEventAndData and then passed to the view model's getUserDetail by getData,
 * which runs on every onResume, on pull-to-refresh and on each "PaySuccessFresh" bus event. The
 * result reaches the screen through the detail LiveData observed by UserDetailObserver. The public
 * setters rebuild one screen section each from a UserDetail, and the observer and click-listener
 * helpers are all constructed with a reference to this activity. Share, order, block, report and
 * the guide read the shared userDetail field, so each of them works on whatever profile was last
 * stored there.
 */
package com.quarolix.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.PictureSelector
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.ShareDialog
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.widget.guideview.GuideBuilder
import com.quarolix.home.R
import com.quarolix.home.ui.guide.BtnChatComponent
import com.quarolix.home.ui.guide.BtnOrderComponent
import com.quarolix.home.viewmodel.activity.UserDetailViewModel
import kotlinx.android.synthetic.main.home_activity_user_detail.*

class UserDetailActivity : MvvmActivity<UserDetailViewModel>() {
    // Assigned only in initPhotoList, so setPhoto and the photo click handler must not run before
    // initEventAndData has called it.
    private lateinit var photoAdapter: BaseQuickAdapter<Photo, BaseViewHolder>

    //被操作者的Id
    var uid: String? = null

    // Read from the launching intent and passed unchanged to getUserDetail on every reload.
    private var type: String? = null

    // Read from the launching intent and forwarded to getUserDetail together with uid and type.
    private var is_or_id: String? = null


    // Nothing in this class assigns it. Every use here goes through a safe call or a let block, so
    // share, order and the guide do nothing or fall back to defaults while it is null.
    var userDetail: UserDetail? = null

    override fun getViewModelClass(): Class<UserDetailViewModel> {
        return UserDetailViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.home_activity_user_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
        ImmersionUtil.setPaddingSmart(this, findViewById(R.id.toolbar))
        setSupportActionBar(toolbar)
        // Replaces the toolbar's three-dot overflow icon with a skin-aware drawable.
        toolbar.overflowIcon =
            SkinManager.getInstance().getDrawableOrMipMap(R.drawable.base_ic_more_h)

    }

    override fun initEventAndData() {
        uid = intent.getStringExtra("uid")
        type = intent.getStringExtra("type")

        is_or_id = intent.getStringExtra("is_or_id")
        // A color of 0 is fully transparent, so the name appears in the toolbar only once the
        // header has collapsed.
        collapsingToolbar.setExpandedTitleColor(0)
        collapsingToolbar.setCollapsedTitleTextColor(
            SkinManager.getInstance().getColor(R.color.colorBlack)
        )
        // The margins are raw pixels, not dp, so the expanded title lands at different spots on
        // screens of different density.
        collapsingToolbar.setExpandedTitleMargin(40, 0, 40, 260)
        btnShare.setOnClickListener {
            userDetail?.let {
                // Each share field falls back to a local default when the server's shareModel or
                // that field is null. The fallback link joins the base URL, the viewed profile id
                // and the current user's uid.
                val title = it.shareModel?.title ?: "快来看看TA是你喜欢的类型吗？"
                //TA想：XXXX
                val desc = it.shareModel?.desc ?: "TA想：${userDetail?.about_purpose}"
                val link = it.shareModel?.link
                    ?: XUtils.getBaseUrl() + "/hw/build/index.html#/material/${userDetail?.id}/${UserUtil.getUid()}"
                // Shares whatever image the head view is showing right now. This can be a
                // placeholder, or null, if the avatar has not loaded yet.
                val headUrl = head.drawable

                ShareDialog.newInstance(title, desc, link, headUrl)
                    .show(supportFragmentManager)
            }
        }
        btnAttention.setOnClickListener(AttentionClickListener(this))
        herFind.setOnClickListener {
            JumpUtil.jumpOtherFindActivity(uid)
        }
        btnChat.setOnClickListener {
            // The button is turned off and on again within the same click callback, around the
            // synchronous jump call.
            it.isEnabled = false
            uid?.let { id ->
                JumpUtil.jumpChatActivity(id, userDetail?.nickname)
            }
            it.isEnabled = true
        }
        btnOrder.setOnClickListener {
            it.isEnabled = false
            // Creates an order only once a profile has loaded, with the loaded profile as the
            // order's target user.
            userDetail?.let {
                val orderInfo = OrderInfo()
                orderInfo.targetUser = it
                JumpUtil.jumpCreateOrderDetailActivity(orderInfo)
            }
            it.isEnabled = true

        }
        btnLookWx.setOnClickListener(ContactClickListener(this))
        // Only pull-to-refresh is used, and a refresh simply repeats the full detail request.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            getData()
        }

        // Records that the photoLim stub has been inflated. A ViewStub can inflate only once, so
        // other code can check this flag before inflating it again.
        photoLim.setOnInflateListener { stub, inflated ->
            isInflate = true
        }
        initPhotoList()
        val userType = findViewById<ImageView>(R.id.userType)

        mViewModel.detail.observe(this, UserDetailObserver(this, userType))
        // Posting to the decor view delays the hook until the current frame has been handled,
        // after the buttons are attached.
        window.decorView.post {
            HookViewClickUtil.hookView(
                btnAttention,
                herFind,
                btnChat,
                btnOrder,
                btnLookWx
            )
        }

        // A successful payment elsewhere in the app triggers a reload, so unlocked or paid content
        // shows without leaving the screen.
        LiveDataBus.get("PaySuccessFresh", Boolean::class.java).observe(this, Observer {
            getData()
        })

    }


    // Not assigned in this class.
    var userLockLayout: View? = null
    // Set to true by the photoLim inflate listener and never reset.
    var isInflate = false


    /**
     * 解锁社交账号成功的提示
     */
    fun showTipsByUnlockSocial(userName: String, userId: String) {
        // The dialog is only informational. The notification message below is sent straight away,
        // whatever the user does with the dialog.
        DialogUtil.showAlertDialog(
            this,
            "解锁成功",
            "你成功购买【$userName】的社交账号~系\n统已经为您通知了该用户！\n现在您可以添加她为好友了",
            "确定",
            listener = UnlockSocialTipsClickListener
        )
        val tipsMessage = TimApplyMessage()
        tipsMessage.applyType = 8
        tipsMessage.send(userId, null)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.user_detail_menu, menu)
        // Adds the share, block and report entries to the toolbar menu.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_share -> {
                userDetail?.let {
                    //TA想xxx
                    val desc = "TA想：${it.about_purpose}"
                    val link =
                        XUtils.getBaseUrl() + "/hw/build/index.html#/material/${it.id}/${UserUtil.getUid()}"
                    val headUrl = head.drawable
                    ShareDialog.newInstance(
                        "快来看看TA是你喜欢的类型吗？",
                        desc,
                        link,
                        headUrl
                    ).show(supportFragmentManager)
                }

            }
            R.id.menu_black -> {
                //拉黑TA?
                DialogUtil.showAlertDialog(
                    this,
                    "提示",
                    "确定要拉黑用户 ${userDetail?.nickname}?\n拉黑后将无法与其互动哟！",
                    cancelText = "取消",
                    listener = BlockUserClickListener(this)
                )

            }
            R.id.menu_report -> {
                JumpUtil.jumpOrderReportActivity(
                    userDetail?.id,
                    userDetail?.nickname,
                    "1"
                )
            }
            else -> {
                // Any item not listed above ends here, including the toolbar's up/home arrow, so
                // it closes the screen with the shared-element exit transition.
                finishAfterTransition()
            }
        }
        // Runs after every branch, including the one that has already called
        // finishAfterTransition.
        return super.onOptionsItemSelected(item)
    }


    // Shows a one-time spotlight guide over the given view. When the chat-button guide is
    // dismissed and btnOrder is visible, it calls itself for btnOrder. The "guideUser" flag is
    // saved only when the last step in the chain is dismissed, so closing the app partway through
    // shows the guide again next time.
    fun showGlideView(it: View) {
        val spUtils = SPUtils.getInstance("base")
        val showed = spUtils.getBoolean("guideUser", false)
        if (!showed) {
            val guide = GuideBuilder()
                .setTargetView(it)
                .setAlpha(200)
                .setHighTargetGraphStyle(0)
                .setHighTargetCorner(10)
                .setHighTargetPadding(10)
                .setAutoDismiss(false)
                .setOnVisibilityChangedListener { isShow ->
                    if (!isShow) {
                        if (it.id == R.id.btnChat) {
                            if (btnOrder.visibility == View.VISIBLE) {
                                showGlideView(btnOrder)
                            } else {
                                spUtils.put("guideUser", true)
                            }
                        } else {
                            spUtils.put("guideUser", true)
                        }
                    }

                }.addComponent(
                    if (it.id == R.id.btnChat) BtnChatComponent(userDetail?.sex ?: 2) else BtnOrderComponent()
                )
                .createGuide()
            guide.show(this)
        }

    }

    // Rebuilds the row of info chips. It clears the layout first, so calling it again on each
    // reload does not pile up duplicate chips.
    fun setInfo(it: UserDetail) {
        infoLayout.removeAllViews()


        var distance = "距离未知"
        // Distance is computed only when the profile has a "lat,lon" string and the app's own
        // location is known. Otherwise, or when the split does not give exactly two parts, the
        // chip shows the unknown-distance text.
        if (!TextUtils.isEmpty(it.lat_lon) && BaseApplication.locationArea != null) {
            val split = it.lat_lon.split(",")
            if (split.size == 2) {
                val calDistance = AMapUtils.calculateLineDistance(
                    LatLng(
                        BaseApplication.locationArea.latitude,
                        BaseApplication.locationArea.longitude
                    ),
                    LatLng(split[0].toDouble(), split[1].toDouble())
                )
                // Straight-line metres from AMapUtils. For example, 2500.7 becomes 2.5007 after
                // dividing by 1000, which toInt cuts to "距离2km". Exactly 1000 is not greater than
                // 1000, so it shows "距离1000m".
                if (calDistance > 1000) {
                    distance = "距离${(calDistance / 1000).toInt()}km"
                } else {
                    distance = "距离${calDistance.toInt()}m"
                }
            }
        }

        // The GPS address wins over the profile address. When both are empty, the address chip is
        // left out below.
        val address = if (it.gps_address.isNotEmpty()) {
            it.gps_address
        } else if (it.address.isNotEmpty()) {
            it.address
        } else {
            ""
        }
        // A range keeps only its upper bound, so "10w-20w" gives "20w". The two open-ended values
        // become "30w+" and "50w+", and any other single value is shown as it is. A null income
        // stays null, which shows as an empty chip.
        val income = it.annual_income?.let { incomeStr ->
            val split = incomeStr.split("-")
            when {
                split.size == 2 -> {
                    split[1]
                }
                split[0] == "30w以上" -> {
                    "30w+"
                }
                split[0] == "50w以上" -> {
                    "50w+"
                }
                else -> {
                    split[0]
                }
            }
        }

        // The two arrays differ only in the address chip, so the distance chip is always the last
        // one.
        val texts = if (address.isNotEmpty()){
            arrayOf(
                "${it.age}岁",
                "${it.height}CM",
                "${it.weight}KG",
                it.work,
                income,
                address,
                distance
            )
        }else{
            arrayOf(
                "${it.age}岁",
                "${it.height}CM",
                "${it.weight}KG",
                it.work,
                income,
                distance
            )
        }


        for (text in texts) {
            infoLayout.addView(TextView(this).apply {
                setText(text)
                background = SkinManager.getInstance().getDrawableOrMipMap(R.drawable.flow_user_bg)
                setPadding(20, 4, 20, 4)
                textSize = 13F
                setTextColor(SkinManager.getInstance().getColor(R.color.text_black1))
            })
        }
    }

    // Each comma-separated value of about_purpose and about_object becomes its own outlined
    // button. An empty string still splits into one empty element, which gives one blank button.
    fun setFlag(it: UserDetail) {
        flagLayout.removeAllViews()

        val colorStr = "#8C6BEA"
        val color = Color.parseColor(colorStr)
        val flags = it.about_purpose.split(",")
        for (flag in flags) {
            flagLayout.addView(
                MaterialButton(
                    this, null,
                    R.style.Widget_MaterialComponents_Button_OutlinedButton
                ).apply {
                    text = flag
                    setPadding(60, 35, 60, 35)
                    this.elevation = 0F
                    textSize = 13F
                    setTextColor(color)
                    strokeWidth = 2
                    cornerRadius = 10
                    strokeColor = ColorStateList.valueOf(color)
                }
            )
        }
        flagLayout2.removeAllViews()
        val objectStr = it.about_object.split(",")
        for (s in objectStr) {
            flagLayout2.addView(
                MaterialButton(
                    this, null,
                    R.style.Widget_MaterialComponents_Button_OutlinedButton
                ).apply {
                    text = s
                    setPadding(60, 35, 60, 35)
                    this.elevation = 0F
                    textSize = 13F
                    setTextColor(color)
                    strokeWidth = 2
                    cornerRadius = 10
                    strokeColor = ColorStateList.valueOf(color)
                }
            )
        }
    }

    // Shows photos in a 4-column grid. A photo whose id is "0" is the "more" tile that setPhoto
    // appends, and tapping it opens the full album. Tapping any other photo opens the viewer at
    // that position. Nothing happens if the launching intent has no uid extra.
    private fun initPhotoList() {
        photoList.layoutManager = GridLayoutManager(this, 4)
        photoAdapter = PhotoListAdapter(R.layout.base_item_photo)
        photoList.adapter = photoAdapter
        photoAdapter.setOnItemClickListener { adapter, view, position ->
            val photo = adapter.data[position] as Photo
            intent.getStringExtra("uid")?.let {
                if (photo.id == "0") {
                    //查看更多照片
                    LookPhotoAlbumActivity.start(view.context, it)
                } else {
                    LookPhotoActivity.start(this, it, position, null)
                }
            }
        }
    }


    // An is_there value of 0 means the user has not filled in that account. Contact details are
    // shown directly when they are not hidden, or when they are hidden but the my_wechat or my_qq
    // field came back non-empty. Otherwise the button offers unlocking, or offers an application
    // when neither account exists.
    fun setWeChatUi(it: UserDetail) {
        tv_wx.text = if (it.is_there_wechat() == 0) {
            "未填写微信号"
        } else {
            "已填写微信号"
        }

        tv_qq.text = if (it.is_there_qq() == 0) {
            "未填写QQ号"
        } else {
            "已填写QQ号"
        }

        //不显示解锁群
        if (it.sex == 1) {
            lookWXGroup.visibility = View.GONE
            btnLookWx.visibility = View.GONE
        } else {
            lookWXGroup.visibility = View.VISIBLE
            btnLookWx.visibility = View.VISIBLE
        }

        if (it.is_there_qq() == 0 && it.is_there_wechat() == 0) {
            btnLookWx.text = "申请查看"
        } else {
            //没有解锁或付费
            if (it.is_hidden_qq_wechat() == 0) {
                setWeChat(it)
            } else {
                if (it.my_wechat.isNotEmpty() || it.my_qq.isNotEmpty()) {
                    setWeChat(it)
                } else {
                    btnLookWx.text = "解锁查看"
                }
            }
        }


    }

    // Shows contact details from either a loaded profile or a separate WeChatQQ result, and the
    // profile wins when both are given. Each non-empty value is shown in blue and given a click
    // listener. The unlock button is hidden at the end in every case, even when both arguments are
    // null.
    fun setWeChat(it: UserDetail? = null, weChatQQ: WeChatQQ? = null) {
        if (it != null) {
            if (it.my_wechat.isNotEmpty()) {
                tv_wx.text = it.my_wechat
                tv_wx.setTextColor(SkinManager.getInstance().getColor(R.color.font_blue))
                tv_wx.setOnClickListener(CopyDetailWeChatListener(it))
            }
            if (it.my_qq.isNotEmpty()) {
                tv_qq.text = it.my_qq
                tv_qq.setTextColor(SkinManager.getInstance().getColor(R.color.font_blue))
                tv_qq.setOnClickListener(CopyDetailQqListener(it))
            }
        } else if (weChatQQ != null) {
            if (weChatQQ.my_wechat.isNotEmpty()) {
                tv_wx.text = weChatQQ.my_wechat
                tv_wx.setTextColor(SkinManager.getInstance().getColor(R.color.font_blue))
                tv_wx.setOnClickListener(CopyWeChatQqWeChatListener(weChatQQ))
            }
            if (weChatQQ.my_qq.isNotEmpty()) {
                tv_qq.text = weChatQQ.my_qq
                tv_qq.setTextColor(SkinManager.getInstance().getColor(R.color.font_blue))
                tv_qq.setOnClickListener(CopyWeChatQqQqListener(weChatQQ))
            }
        }
        btnLookWx.visibility = View.GONE

    }

    // Shows one outlined chip per evaluation, reading "text count". A comment_type of 1 gets the
    // orange style, and any other type gets the grey one. A null or empty list shows a single hint
    // line instead.
    fun setEva(evas: List<UserDetail.Comment>?) {
        evaLayout.removeAllViews()
        if (evas.isNullOrEmpty()) {
            evaLayout.addView(TextView(this).apply {
                text = "Ta还没有收到任何评价！"
            })
        } else {
            for (eva in evas) {
                evaLayout.addView(MaterialButton(
                    this, null,
                    R.style.Widget_MaterialComponents_Button_OutlinedButton
                ).apply {
                    text =
                        "${eva.com_text} ${eva.nums}"
                    textSize = 13F
                    this.elevation = 0F
                    setPadding(60, 35, 60, 35)
                    strokeWidth = 2
                    cornerRadius = 10

                    if (eva.comment_type == 1) {
                        val color = Color.parseColor("#F2AD63")
                        setTextColor(color)
                        strokeColor = ColorStateList.valueOf(color)
                    } else {
                        setTextColor(
                            SkinManager.getInstance().getColor(R.color.text_black2)
                        )
                        strokeColor =
                            ColorStateList.valueOf(Color.parseColor("#DCDCDC"))
                    }

                })
            }
        }
    }

    // When photoNum is 0, only the empty view is set and the adapter data is left as it was.
    fun setPhoto(sex: Int, photoNum: Int, photos: ArrayList<Photo>, uid: String?) {

        if (photoNum == 0) {
            photoAdapter.setEmptyView(R.layout.base_empty_list)
            photoAdapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text =
                "Ta还没有上传照片/视频！"
        } else {
            // Appends the "more" tile (id "0") only when the profile has more than 8 photos and
            // exactly 7 came back. For example, photoNum 12 with 7 photos gives 8 cells, which
            // fill two full rows of 4. The caller's list is changed in place.
            if (photoNum > 8) {
                //在最后添加一个查看更多照片的入口
                if (photos.isNotEmpty()) {
                    if (photos.size == 7) {
                        photos.add(Photo("0", uid, R.drawable.user_more_photo))
                    }
                }
            }

            // When the new list equals the current data by List.equals, only the is_red and
            // is_fire flags are copied onto the existing items before a full refresh. The equal
            // lists have the same size, so the indexes line up.
            if (photos == photoAdapter.data) {
                photoAdapter.data.forEachIndexed { index, photo ->
                    photo.is_red = photos[index].is_red
                    photo.is_fire = photos[index].is_fire
                }
                photoAdapter.notifyDataSetChanged()
            } else {
                photoAdapter.setNewData(photos)
            }

        }

    }


    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, such as after chatting, ordering or viewing
        // photos, so the data is always re-fetched rather than cached.
        getData()
    }

    /**
     * 获取用户信息
     */
    private fun getData() {
        // When the callback reports failure, the screen closes itself.
        mViewModel.getUserDetail(uid, type, is_or_id) {
            if (!it) {
                finishAfterTransition()
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Handles the picture-selector result: the chosen media are uploaded through a
            // progress dialog, and PhotoApplyHandler, which holds this activity, receives the
            // upload callback. A cancelled or empty pick does nothing.
            188 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNullOrEmpty()) {
                        return
                    } else {
                        UploadProgressDialog.newInstance().apply {
                            uploadImgUri(selectList)
                            setOnCallbackListener(PhotoApplyHandler(this@UserDetailActivity))
                        }.show(supportFragmentManager)

                    }

                }
            }
        }
    }
}
