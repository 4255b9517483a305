/*
 * Centralizes screen navigation for the app through ARouter route strings, with one static
 * function per destination that packs its arguments as extras under fixed keys. Almost every
 * function first calls ARouter.init with the application from BaseApplication.instance, so each
 * can serve as the first routing call in the process. Screens that must return a result are
 * resolved to their class with LogisticsCenter.completion and started with a plain Intent from the
 * given fragment or dialog. The chat route can first fetch the peer's profile on the main
 * dispatcher before it navigates, and both the chat and user-detail routes compare a sex value
 * against the first user record in the local Room database.
 */
package com.quarolix.base.utils

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityOptionsCompat

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.quarolix.base.BaseApplication
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.home.Filter
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.user.HeaderVersion
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.XDatabase

import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @Description: 跳转类
 */
object JumpUtil {
    /**
     * 聊天
     */
    @JvmStatic
    @JvmOverloads
    fun jumpChatActivity(userID: String, nickname: String? = null) {
        // Hands toChatActivity to PermissionHelper.requestChat as its callback, so whether and
        // when the chat opens is decided by that helper.
        PermissionHelper.requestChat({
            toChatActivity(userID, nickname)
        })
    }

    /**
     * Opens the chat without the PermissionHelper step used by jumpChatActivity, and also forwards
     * an action string to the chat screen.
     */
    @JvmStatic
    @JvmOverloads
    fun jumpChatActivityAction(userID: String, nickname: String? = null, action: String? = null) {
        toChatActivity(userID, nickname,action)
    }

    /**
     * Builds a one-to-one ChatInfo and sends it to /message/TimChatActivity under "chatInfo" with
     * "action". A known nickname opens the chat at once; a null nickname first fetches the peer's
     * profile to get both a display name and a sex check.
     */
    private fun toChatActivity(userID: String?, nickname: String?,action:String?=null) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        val info = ChatInfo()
        info.type = TIMConversationType.C2C
        info.id = userID
        // Without a nickname, the title has to come from the server, so navigation happens inside
        // the coroutine only after the request succeeds.
        if (nickname == null) {
            (object : CoroutineScope {
                // Each call builds a new scope with its own fresh Job on the main dispatcher, so
                // nothing outside this function holds or cancels the coroutine.
                override val coroutineContext: CoroutineContext
                    get() = Job() + Dispatchers.Main
            }).launch {
                // Any exception from building or awaiting the request shows a toast and ends the
                // coroutine with no navigation.
                val resp = try {
                    HttpManager.getInstance().getService(UserService::class.java)
                        .getHeadVersionAsync(userID).await()
                } catch (e: Exception) {
                    ToastUtils.showShort("网络错误")
                    return@launch
                }
                // HttpUtil.handleResult decides whether the success lambda runs for this response;
                // the lambda gets the parsed HeaderVersion.
                HttpUtil.handleResult(resp, CallBack.Builder<HeaderVersion>({ headerVersion: HeaderVersion ->
                    val sex = headerVersion.sex
                    val appDataBase = XDatabase.getAppDataBase(application.application)
                    // Opens the chat only when the peer's sex differs from the first locally
                    // stored user's sex. Example: local 1 and peer 2 navigates, both 1 does
                    // nothing and shows no message. A missing database or user record turns the
                    // right side into null, so the check then passes unless the peer's sex is also
                    // null.
                    if (sex != appDataBase?.userDao()?.one()?.sex) {
                        info.chatName = headerVersion.nickname
                        ARouter.getInstance().build("/message/TimChatActivity").withSerializable("chatInfo", info).withString("action",action).navigation()
                    }
                }))
            }
        } else {
            // A supplied nickname, empty or not, is used directly as the chat title with no
            // network call.
            info.chatName = nickname
            ARouter.getInstance().build("/message/TimChatActivity").withSerializable("chatInfo", info).withString("action",action).navigation()
        }
    }

    /**
     * 通联消息
     */
    @JvmStatic
    @JvmOverloads
    fun jumpMapActivity(latitude: Double, longitude: Double, locDesc: String? = "",sendLocation: Boolean=false) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        // locDesc defaults to an empty string and sendLocation to false, so callers that only show
        // a point need just the two coordinates.
        ARouter.getInstance().build("/message/MapPickerActivity")
            .withDouble("latitude", latitude)
            .withDouble("longitude", longitude)
            .withString("locDesc", locDesc)
            .withBoolean("sendLocation",sendLocation)
            .navigation()
    }

    /**
     * 登录
     */
    @JvmStatic
    fun jumpBindPhoneActivity(userProfileBean: UserProfileBean) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        // Shares the "registerBean" key with jumpRegisterStepInfo, so both screens read the same
        // UserProfileBean extra.
        ARouter.getInstance().build("/app/BindPhoneActivity")
            .withParcelable("registerBean", userProfileBean).navigation()
    }

    /**
     * 登录
     */
    @JvmStatic
    fun jumpRegisterStepInfo(userProfileBean: UserProfileBean) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/app/RegisterStepInfo")
            .withParcelable("registerBean", userProfileBean).navigation()
    }

    @JvmStatic
    fun jumpPhotoAlbumActivity(userType: Int, photoLock: Int) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/PhotoAlbumActivity")
            .withInt("userType", userType)
            .withInt("photoLock", photoLock)
            .navigation()
    }

    /**
     * userDetail may be null; it is still passed under "userDetail" and the edit screen must cope
     * with its absence.
     */
    @JvmStatic
    fun jumpProfileActivity(userDetail: UserDetail?) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/EditProfileActivity")
            .withParcelable("userDetail", userDetail)
            .navigation()
    }

    @JvmStatic
    fun jumpVisitorsActivity() {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/message/VisitorsActivity")
            .navigation()
    }
    /*
通过ARouter获取的Activity无法通过startActivityForResult()回调(先用 LogisticsCenter.completion(postcard) 获取对应class)
 */
    @JvmStatic
    fun jumpCamera2RecordActivity(fragment: BaseFragment? = null, launch: Int? = 0) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        val postcard = ARouter.getInstance().build("/message/CameraActivity")
        // Fills postcard.destination with the route's activity class so it can be used in a plain
        // Intent below.
        LogisticsCenter.completion(postcard)
        // With a null fragment, the route is resolved but nothing is started.
        fragment?.apply {
            val intent = Intent(activity, postcard.destination)
            intent.putExtra("launch", launch)
            // The fragment's onActivityResult receives the camera result under request code 777.
            startActivityForResult(
                intent, 777
            )
        }
    }

    /**
     * 注销账号
     */
    @JvmStatic
    fun jumpLogin() {
        // UserUtil.logout runs before the splash screen is opened with startLogin set to true.
        UserUtil.logout()
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/app/SplashActivity")
            .withBoolean("startLogin", true)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpFilterActivity(fragment: BaseFragment? = null, filter: Filter?= Filter() , isHideSex: Boolean = false) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        val postcard = ARouter.getInstance().build("/home/FilterActivity")
        // Resolves the filter screen's class so the fragment can start it for a result.
        LogisticsCenter.completion(postcard)
        fragment?.apply {
            val intent = Intent(activity, postcard.destination)
            intent.putExtra("filter", filter)
            intent.putExtra("isHideSex", isHideSex)
            // Uses request code 666, the same code used by jumpLookPhotoActivity and
            // jumpCreateOrderAddressActivity, so a receiver that starts more than one of them
            // cannot tell the results apart by code alone.
            startActivityForResult(
                intent, 666
            )
        }
    }

    /**
     * Opens a user's detail page. It refuses when the target has the same nonzero sex as the local
     * user, and uses a shared-element transition when both an activity and a view are given.
     */
    @JvmStatic
    @JvmOverloads
    fun jumpUserDetailActivity(
        activity: Activity? = null,
        view: View? = null,
        uid: String?,
        sex: Int,
        type: String? = "",
        is_or_id: String? = null
    ) {
        // A sex of 0 skips the same-sex check entirely.
        if (sex != 0) {
            var mSex = 1
            // The local sex defaults to 1 when no database, user record or sex is available.
            // Example: target sex 1 with no local user shows the toast and returns.
            XDatabase.getAppDataBase()?.userDao()?.one()?.sex?.let {
                mSex = it
            }
            if (sex == mSex) {
                ToastUtils.showShort("不可以查看同性的资料哦！")
                return
            }
        }
        val application = BaseApplication.instance
        ARouter.init(application.application)
        try {
            // Scene transitions need both the source activity and the view to animate; with either
            // missing, the plain branch below is used.
            if (activity != null && view != null){
                // Pairs the view with the transition name "CONTENT", which the detail screen must
                // use for its matching shared element.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, androidx.core.util.Pair.create(view, "CONTENT")
                )
                ARouter.getInstance().build("/home/UserDetailActivity")
                    .withString("uid", uid)
                    .withString("type", type)
                    .withString("is_or_id", is_or_id)
                    .withOptionsCompat(options)
                    .navigation(activity)
            }else{
                // activity may be null here; ARouter then starts the screen from its own context.
                ARouter.getInstance().build("/home/UserDetailActivity")
                    .withString("uid", uid)
                    .withString("type", type)
                    .withString("is_or_id", is_or_id)
                    .navigation(activity)
            }
        } catch (e: Exception) {}
    }

    @JvmStatic
    @JvmOverloads
    fun jumpLookPhotoActivity(imageUrls: ArrayList<String>?, dialog : BaseDialog? = null, manUid: String? = null, noLongClick : Boolean? = false) {
        try {
            val application = BaseApplication.instance
            ARouter.init(application.application)
            val postcard = ARouter.getInstance().build("/home/LookPhotoActivity")
            LogisticsCenter.completion(postcard)
            // The dialog acts as the launcher; with a null dialog the route is resolved but
            // nothing opens.
            dialog?.apply {
                val intent = Intent(activity, postcard.destination)
                intent.putStringArrayListExtra("imageUrls", imageUrls)
                intent.putExtra("manUid", manUid)
                intent.putExtra("noLongClick", noLongClick)
                // The photo viewer's result comes back to the dialog with request code 666.
                startActivityForResult(
                    intent, 666
                )
            }
        } catch (e: Exception) {}
    }

    @JvmStatic
    @JvmOverloads
    fun jumpCreateOrderActivity(activity: Activity, themeList: ArrayList<ThemeItem>?) {
        try {
            val application = BaseApplication.instance
            ARouter.init(application.application)
            // Makes a scene-transition bundle with no shared elements, which is applied only
            // because navigation is given the activity.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity
            )
            ARouter.getInstance().build("/order/CreateOrderActivity")
                .withParcelableArrayList("themeList", themeList)
                .withOptionsCompat(options)
                .navigation(activity)
        } catch (e: Exception) {}
    }

    @JvmStatic
    @JvmOverloads
    fun jumpAutoCreateOrderActivity(activity: Activity, themeList: ArrayList<ThemeItem>?,autoKey: String?) {
        try {
            val application = BaseApplication.instance
            ARouter.init(application.application)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity
            )
            // Same route and transition as jumpCreateOrderActivity, with an extra "autoKey" string
            // for the order screen.
            ARouter.getInstance().build("/order/CreateOrderActivity")
                .withString("autoKey",autoKey)
                .withParcelableArrayList("themeList", themeList)
                .withOptionsCompat(options)
                .navigation(activity)
        } catch (e: Exception) {}
    }

    @JvmStatic
    @JvmOverloads
    fun jumpCreateOrderDetailActivity(
        orderInfo: OrderInfo? = null,
        theme: ThemeItem? = null,
        priceAddIndex: Int = 0
    ) {
        // A target user whose server_level is 0 blocks the jump with a toast. A null orderInfo or
        // targetUser skips this check.
        orderInfo?.targetUser?.let {
            if (it.server_level == 0){
                ToastUtils.showShort("她还没有进行认证，暂时还不能约她哟！")
                return
            }
        }

        val application = BaseApplication.instance
        ARouter.init(application.application)
        //拷贝代码，生成一个不同地址的数组
        val items = arrayOfNulls<ThemeItem>(3)
        // Copies each existing item into the new 3-slot array, leaving unused slots null; example:
        // 2 items give [a, b, null]. More than 3 items would throw an index error here.
        orderInfo?.items?.let {
            for (i in it.indices) {
                items[i] = it[i]
            }
        }
        // Replaces orderInfo.items with the copy before clear2 runs and before the order is put in
        // the extras.
        orderInfo?.apply {
            this.items = items
        }

        // A null orderInfo skips this and is still passed as a null "orderInfo" extra.
        orderInfo?.clear2()
        ARouter.getInstance().build("/order/CreateOrderDetailActivity")
            .withParcelable("orderInfo", orderInfo)
            .withParcelable("theme", theme)
            .withInt("priceAddIndex", priceAddIndex)
            .navigation()
    }

    @JvmStatic
    fun jumpCreateOrderAddressActivity(activity: BaseActivity) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        // Passing the activity and request code 666 makes ARouter start the address screen for a
        // result, which returns to this BaseActivity.
        ARouter.getInstance().build("/order/CreateOrderAddressActivity")
            .navigation(activity, 666)
    }

    @JvmStatic
    fun jumpReleaseFindActivity() {
        // This function makes no ARouter.init call of its own, so it relies on ARouter having been
        // initialized before it runs.
        ARouter.getInstance().build("/find/ReleaseFindActivity")
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpOtherFindActivity(uid : String? = null) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/find/OtherFindActivity")
            .withString("uid", uid)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpOrderListActivity(activity: Activity? = null) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/OrderListActivity")
            .navigation()
    }

    /**
     * status and joinType are forwarded as ints; the activity argument takes no part in building
     * the route.
     */
    @JvmStatic
    @JvmOverloads
    fun jumpOrderMainListActivity(status: Int, activity: Activity? = null,joinType: Int = 0) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/OrderMainListActivity")
            .withInt("status", status)
            .withInt("joinType",joinType)
            .navigation()
    }

    @JvmStatic
    fun jumpOrderRunListActivity(status: Int) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/OrderRunListActivity")
            .withInt("status", status)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpOrderReportActivity(orderId : String? = "", nickname: String? = "", reportType: String? = "") {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/OrderReportActivity")
            .withString("orderId", orderId)
            .withString("nickname", nickname)
            .withString("reportType", reportType)
            .navigation()
    }

    @JvmStatic
    fun jumpOrderHowMoneyActivity() {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/OrderMoneyActivity")
            .navigation()
    }

    @JvmStatic
    fun jumpChoseQueenActivity(orderId: String,pro_type: Int) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/ChoseQueenActivity")
            .withString("orderId",orderId)
            .withInt("pro_type",pro_type)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpOrderDetailActivity(orderId: String? = null, dealJump: Int = 0) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/order/OrderDetailActivity")
            .withString("orderId", orderId)
            .withInt("dealJump", dealJump)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpPaySafetyActivity(toPage: Int = -1) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/PaySafetyActivity")
            .withInt("toPage", toPage)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpProveActivity(jumpTo: Int = -1) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/ProveActivity")
            .withInt("jumpTo", jumpTo)
            .navigation()
    }

    @JvmStatic
    fun jumpInvitationActivity() {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/InvitationActivity")
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpMyWalletActivity(type: Int = 0) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/MyWalletActivity")
            .withInt("type", type)
            .navigation()
    }

    @JvmStatic
    fun jumpSendRedBagActivity() {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/user/SendRedBagActivity")
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpWithdrawalActivity(money: String? = null) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        // With no amount the "money" extra is left out entirely, rather than being sent as null.
        if (money == null) {
            ARouter.getInstance().build("/user/WithdrawalActivity").navigation()
        } else {
            ARouter.getInstance().build("/user/WithdrawalActivity")
                .withString("money", money)
                .navigation()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun jumpMainActivity(page: Int = 0, jumpOrder: Int = 0) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        ARouter.getInstance().build("/app/MainActivity")
            .withInt("page", page)
            .withInt("jumpOrder", jumpOrder)
            .navigation()
    }

    @JvmStatic
    @JvmOverloads
    fun jumpMainActivityOpen(page: Int = 0, open: Int = 0) {
        val application = BaseApplication.instance
        ARouter.init(application.application)
        // The open argument is sent under the "action" key, not "jumpOrder", so MainActivity tells
        // this entry apart from jumpMainActivity by key.
        ARouter.getInstance().build("/app/MainActivity")
            .withInt("page", page)
            .withInt("action", open)
            .navigation()
    }
}
