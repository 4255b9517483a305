/*
 * Turns server-sent text and JSON into UI actions. replaceXCoin swaps a coin marker in text for an
 * inline icon, and the URL helpers pick debug or release endpoints from a persisted flag.
 * dealUrlJump reads a JSON "type" and opens a screen or dialog, or posts a "jumpHome" bus event.
 * Two order paths, toMoreOrder and toCreateOrderDetail, first fetch data over HTTP in a new
 * main-thread coroutine. They then either open the order-creation screen or, for project "6",
 * finish the non-launcher activities and post a "call" event. checkSensitiveWords is a separate
 * substring check against a comma-separated word list.
 */
package com.quarolix.base.utils

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarolix.base.Constans
import com.quarolix.base.R
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.OrderService
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.oss.Config
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.GrabRedBagDialog
import com.quarolix.base.ui.dialog.ShareDialog
import com.quarolix.base.ui.dialog.ShareDialog2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope

object XUtils {
    /**
     * Shows the text with each occurrence of the coin marker replaced by an inline image; text
     * without the marker is set on the view unchanged.
     */
    @JvmStatic
    fun replaceXCoin(text: String, textView: TextView) {
        if (text.contains("金币")) {
            // Splitting on the marker gives one more piece than there are markers, so "A金币B"
            // becomes ["A", "B"]. Size 2 means one icon, 3 means two and 4 means three.
            val split = text.split("金币")
            val spanUtils = SpanUtils.with(textView).apply {
                append(split[0])
                appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER)
                // The first piece and the first icon are already appended above, so each branch
                // only adds the remaining pieces, with an icon between each pair.
                when (split.size) {
                    2 -> {
                        append(split[1])
                    }
                    3 -> {
                        append(split[1])
                        appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER)
                        append(split[2])
                    }
                    4 -> {
                        append(split[1])
                        appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER)
                        append(split[2])
                        appendImage(R.drawable.base_ic_x_coin_ss, SpanUtils.ALIGN_CENTER)
                        append(split[3])
                    }
                }
            }
            // create() builds the spanned text for the TextView passed to with(); the returned
            // value is not used here.
            spanUtils.create()
        } else {
            textView.text = text
        }
    }

    /**
     * 获取环境url
     */
    @JvmStatic
    fun getBaseUrl(): String {
        // The persisted switch read by isAppDebug decides which server the app talks to, so
        // changing it redirects later requests.
        val appDebug = isAppDebug()
        return if (appDebug) Config.DEBUG_SERVER_URL else Config.SERVER_URL
    }

    /**
     * 获取环境oss图片上传url
     */
    @JvmStatic
    fun getBaseOssUrl(): String {
        val appDebug = isAppDebug()
        // OSS_SERVER_URL is indexed by environment: index 1 for debug and index 0 for release.
        val idx = if (appDebug) 1 else 0
        return Config.OSS_SERVER_URL[idx]
    }

    /**
     * 判断是否需要切换服务器
     */
    @JvmStatic
    fun isAppDebug(): Boolean {
        // Reads the "isAppDebug" key from the "server" preferences file. If the key was never
        // written, it falls back to whether the installed build is debuggable.
        val mSPUtils = SPUtils.getInstance("server")
        return mSPUtils.getBoolean("isAppDebug", AppUtils.isAppDebug());
    }

    /**
     * 某些页面, 任务中或者某些icon或图片可以跳转, 那么就需要Api处理相应跳转操作
     * @param context AppCompatActivity
     * @param parameter String
     */
    @JvmStatic
    fun dealUrlJump(context: AppCompatActivity, parameter: String?): Boolean {
        // Returns false for a null or empty parameter and for any exception thrown while parsing
        // or jumping. Every other case returns true, including a "type" that matches no branch.
        try {
            if (parameter.isNullOrEmpty()) return false
            // The parameter is a JSON string whose "type" field selects the action; each branch
            // reads its other fields from the same string.
            when (JsonUtils.getString(parameter, "type")) {
                "web" -> {
                    HtmlActivity.start(
                        context, JsonUtils.getString(parameter, "url"),
                        JsonUtils.getString(parameter, "title")
                    )
                }
                "inviteFriends" -> {
                    val space = JsonUtils.getJSONObject(parameter, "shareModel", null)
                    val shareBean = ShareDialog.ShareBean(
                        space.getString("title"),
                        space.getString("desc"),
                        space.getString("link")
                    )
                    // An empty share title opens the link as a web page instead of showing the
                    // share dialog.
                    if (shareBean.title.isNullOrEmpty()) {
                        HtmlActivity.start(context, shareBean.link, "")
                    } else {
                        val mShareDialog2 = ShareDialog2.newInstance(shareBean)
                        mShareDialog2.show(context.supportFragmentManager)
                    }
                }
                "cash" -> {
                    JumpUtil.jumpWithdrawalActivity()
                }
                "home" -> {
                    // Finishes, newest first, every activity whose simple class name is not
                    // contained in the launcher activity's name. Only the launcher screen is left
                    // before the home event is posted.
                    val list = ActivityUtils.getActivityList()
                    for (i in list.size - 1 downTo 0) {
                        val activity = list[i]
                        if (!ActivityUtils.getLauncherActivity()
                                .contains(activity.javaClass.simpleName)
                        ) {
                            activity.finish()
                        }
                    }
                    // The "jumpHome" receiver gets a JSON string with type "home" and the
                    // parameter's "index" as "param".
                    LiveDataBus.get("jumpHome", String::class.java)
                        .post(JSONObject().apply {
                            put("type", "home")
                            put("param", JsonUtils.getInt(parameter, "index"))
                        }.toString())
                }
                "continueOrder" -> {
                    JumpUtil.jumpOrderDetailActivity(JsonUtils.getString(parameter, "id"), 1)
                }
                "oneMoreOrder" -> {
                    val id = JsonUtils.getString(parameter, "id")
                    val index = JsonUtils.getInt(parameter, "index")
                    // The order is loaded asynchronously, so this branch returns true as soon as
                    // the request is launched, before the order is known.
                    toMoreOrder(id, index)
                }
                "myOrderList" -> {
                    JumpUtil.jumpOrderListActivity()
                }
                "orderCenter" -> {
                    JumpUtil.jumpOrderMainListActivity(2)
                }
                "cashDetail" -> {
                    //提现明细
                    JumpUtil.jumpMyWalletActivity(JsonUtils.getInt(parameter, "id"))
                }
                "chatDetail" -> {
                    // The null default means a missing "id" skips the jump rather than opening a
                    // chat with no id.
                    JsonUtils.getString(parameter, "id", null)?.let { id ->
                        JumpUtil.jumpChatActivity(id)
                    }
                }
                "orderMessage" -> {
                    JumpUtil.jumpChatActivity("dingdan", "订单消息")
                }
                "diggMessage" -> {
                    JumpUtil.jumpChatActivity("dianzan", "点赞消息")

                }
                "systemMessage" -> {
                    JumpUtil.jumpChatActivity("xitong", "官方通知")

                }
                "placeOrder" -> {
                    // projectID selects the theme item to preselect; a missing value passes null,
                    // so no theme is looked up.
                    val id = JsonUtils.getString(parameter, "id", null)
                    val projectID = JsonUtils.getString(parameter, "projectID", null)
                    toCreateOrderDetail(context, id, projectID)
                }
                "placeOrderVideo" -> {
                    val id = JsonUtils.getString(parameter, "id", null)
                    // Reuses the place-order flow with the fixed project id "6", which
                    // toCreateOrderDetail routes to the "call" event.
                    toCreateOrderDetail(context, id, "6")
                }
                "ordering" -> {
                    JumpUtil.jumpOrderRunListActivity(-1)
                }
                "selectUsers" -> {
                    JumpUtil.jumpChoseQueenActivity(
                        JsonUtils.getString(parameter, "id"),
                        JsonUtils.getInt(parameter, "proType")
                    )
                }
                "orderdetail" -> {
                    JumpUtil.jumpOrderDetailActivity(JsonUtils.getString(parameter, "id"))
                }
                "goddess" -> {
                    //女神认证
                    JumpUtil.jumpProveActivity(1)
                }
                "real" -> {
                    //实名认证
                    JumpUtil.jumpProveActivity(0)
                }
                "userDetail" -> {
                    JsonUtils.getString(parameter, "id", null)?.let { id ->
                        JumpUtil.jumpUserDetailActivity(
                            null,
                            null,
                            id,
                            0
                        )
                    }
                }
                "visitor" -> {
                    JumpUtil.jumpVisitorsActivity()
                }
                "redBag" -> {
                    val id = JsonUtils.getString(parameter, "id")
                    val newInstance = GrabRedBagDialog.newInstance(id)
                    newInstance.show(context.supportFragmentManager)
                }
            }

        } catch (e: Exception) {
            return false
        }
        return true
    }

    private fun toMoreOrder(id: String, index: Int?) {
        // Each call creates its own Job, so no activity lifecycle cancels the request when the
        // calling screen closes.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            val orderDetail = HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderDetailAsync(id).await()
            // The lambda receives the OrderList parsed from the response and decides which screen
            // to open.
            HttpUtil.handleResult(orderDetail, CallBack.Builder<OrderList>({
                val orderInfo = it.orderInfo
                if (orderInfo != null) {
                    // For type 1 orders, the target user is rebuilt from the first entry of
                    // user_all. If that list is null or empty, nothing is opened.
                    when (orderInfo.types) {
                        1 -> {
                            val user = orderInfo.user_all?.getOrNull(0)
                            if (user != null) {
                                orderInfo.targetUser = UserDetail().apply {
                                    this.id = user.uid ?: ""
                                    sex = user.sex
                                    // Missing fields fall back to an empty id or nickname and an
                                    // age of "16", so the order screen never receives null for
                                    // these.
                                    age = user.age ?: "16"
                                    nickname = user.nickname ?: ""
                                    weight = user.weight
                                    height = user.height
                                    server_level = user.server_level
                                }
                                // When the first item's ob_id is "6", the stack is cleared and a
                                // "call" event carrying the user's nickname and id is posted
                                // instead of opening the order screen.
                                if (orderInfo.items.getOrNull(0)?.ob_id == "6") {
                                    //视频通话
                                    val list = ActivityUtils.getActivityList()
                                    for (i in list.size - 1 downTo 0) {
                                        val activity = list[i]
                                        if (!ActivityUtils.getLauncherActivity()
                                                .contains(activity.javaClass.simpleName)
                                        ) {
                                            activity.finish()
                                        }
                                    }
                                    LiveDataBus.get("jumpHome", String::class.java)
                                        .post(JSONObject().apply {
                                            put("type", "call")
                                            put("param", orderInfo.targetUser?.nickname)
                                            put("param1", orderInfo.targetUser?.id)
                                        }.toString())
                                } else {
                                    // A null index from the parameter is passed as 0.
                                    JumpUtil.jumpCreateOrderDetailActivity(orderInfo, null, index ?: 0)

                                }
                            }
                        }
                        else -> {
                            // Other order types pass the OrderInfo as returned, without a rebuilt
                            // targetUser.
                            JumpUtil.jumpCreateOrderDetailActivity(orderInfo, null, index ?: 0)

                        }
                    }
                }
            }))
        }
    }

    private fun toCreateOrderDetail(context: AppCompatActivity, uid: String?, projectID: String?) {
        // The stored user's sex must be exactly 1 for anything to happen. A missing database, user
        // or sex makes the call do nothing.
        val appDataBase = XDatabase.getAppDataBase(context)
        val sex = appDataBase?.userDao()?.one()?.sex
        if (sex != null && sex == 1) {
            var themeItem: ThemeItem? = null
            try {

                if (projectID != null) {
                    // The theme list is read as JSON under "themeList" from the "http" disk cache,
                    // opened with a 128 MiB size limit and up to 9999 entries. An absent or empty
                    // entry leaves the theme null.
                    val token =
                        CacheDiskUtils.getInstance("http", (128 * 1024 * 1024).toLong(), 9999)
                            .getString("themeList")
                    if (!token.isNullOrEmpty()) {
                        val themeList =
                            Gson().fromJson<ThemeList>(token, object : TypeToken<ThemeList>() {}.type)
                        // Every item is scanned without stopping early, so if several share the
                        // projectID the last one wins. Any parse error is swallowed and leaves
                        // themeItem null.
                        themeList.pro_list.forEach {
                            if (projectID == it.ob_id) {
                                themeItem = it
                            }
                        }
                    }
                }
            } catch (e: Exception) {

            }
            // With a uid, the target user's details are fetched first; without one, the order
            // screen opens with no order and only the theme.
            if (uid != null) {
                CoroutineScope(Job() + Dispatchers.Main).launch {
                    val userDetail = HttpManager.getInstance().getService(HomeService::class.java)
                        .getUserDetailAsync(uid).await()
                    HttpUtil.handleResult(userDetail, CallBack.Builder<UserDetail>({
                        // Project "6" finishes all non-launcher activities and posts a "call"
                        // event with the fetched user's nickname and id, the same as in
                        // toMoreOrder.
                        if (projectID == "6") {
                            //视频通话
                            val list = ActivityUtils.getActivityList()
                            for (i in list.size - 1 downTo 0) {
                                val activity = list[i]
                                if (!ActivityUtils.getLauncherActivity()
                                        .contains(activity.javaClass.simpleName)
                                ) {
                                    activity.finish()
                                }
                            }
                            LiveDataBus.get("jumpHome", String::class.java)
                                .post(JSONObject().apply {
                                    put("type", "call")
                                    put("param", it.nickname)
                                    put("param1", it.id)
                                }.toString())
                        } else {
                            // The new OrderInfo carries only the fetched user; the theme found
                            // above is passed next to it.
                            val orderInfo = OrderInfo().apply {
                                targetUser = it
                            }
                            JumpUtil.jumpCreateOrderDetailActivity(orderInfo, themeItem)
                        }
                    }))
                }

            } else {
                JumpUtil.jumpCreateOrderDetailActivity(null, themeItem)
            }
        }

    }

    /**
     * Returns true if the content contains any word from Constans.sensitiveWords, a
     * comma-separated string. Matching is a case-sensitive substring test that stops at the first
     * hit.
     */
    fun checkSensitiveWords(content: String): Boolean {
        Constans.sensitiveWords.split(",").forEach {
            // Empty pieces from ",," or a trailing comma are skipped, because every string
            // contains "" and would flag all content. For example, "a,,b" checks only "a" and "b".
            if (it.isNotEmpty() && content.contains(it)) {
                return true
            }
        }
        return false
    }
}
