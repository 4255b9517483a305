/*
 * Checks the base layer's shared rules under Robolectric. It covers how HttpUtil sorts a Retrofit
 * response into success, server error or HTTP error. It covers how LiveDataBus delivers events
 * across typed and untyped handles and across threads, and how saving a User replaces the stored
 * row with the same uid. It also checks that UserSig and ApplyList keep their pay fields through a
 * parcel round trip. Each test builds its own inputs and asserts on what it recorded.
 */
package com.quarolix.base

import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.Observer
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.roomdata.datatable.User
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/** The rules of base that every job rests on: server result codes, the event bus, the stored user, parcels. */
@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {
    /**
     * Records each callback as a tagged string, so one list shows both the path HttpUtil chose and
     * the value it passed; each case expects exactly one entry.
     */
    private class Recorder<T> : CallBack<T>() {
        val seen = ArrayList<String>()
        override fun onSuccess(data: T) { seen += "ok:$data" }
        override fun onErr(errData: BaseBean<T>) { seen += "err:${errData.code}" }
        override fun onErr(errCode: Int, errorDesc: String) { seen += "http:$errCode" }
    }

    /**
     * Runs one response through the plain or the pay handler with a fresh recorder and returns
     * what that recorder saw.
     */
    private fun <T> handle(response: Response<BaseBean<T>>, pay: Boolean = false) = Recorder<T>().apply {
        if (pay) HttpUtil.handleResultPay(response, this) else HttpUtil.handleResult(response, this)
    }.seen

    @Test
    fun handleResult_onlyCodeOneWithDataSucceeds() {
        // Code 1 with data succeeds.
        assertEquals(listOf("ok:x"), handle(Response.success(BaseBean("x", code = 1))))
        // Code 1 with null data is still an error, and the error keeps the code 1.
        assertEquals(listOf("err:1"), handle(Response.success(BaseBean<String>(null, code = 1))))
        // 127 is an error under the plain handler.
        assertEquals(listOf("err:127"), handle(Response.success(BaseBean("x", code = 127))))
        // The same 127 counts as success under the pay handler, while 402 still fails there.
        assertEquals(listOf("ok:x"), handle(Response.success(BaseBean("x", code = 127)), pay = true))
        assertEquals(listOf("err:402"), handle(Response.success(BaseBean("x", code = 402)), pay = true))
        // A non-2xx response reports its HTTP status through the two-argument onErr rather than a
        // body code.
        assertEquals(listOf("http:500"), handle(Response.error<BaseBean<String>>(500, ResponseBody.create(null, ""))))
    }

    @Test
    fun liveDataBus_typedAndUntypedShareOneKeyAndDeliverOnlyNewEvents() {
        val seen = ArrayList<Any?>()
        // Posted before anyone observes; the expected list shows it is not replayed to the later
        // observer.
        LiveDataBus.get("VideoHangup", String::class.java).post("before")
        // The untyped handle for the same key receives posts made through the typed handle, so
        // both reach one channel.
        LiveDataBus.get("VideoHangup").observeForever(Observer { seen += it })
        LiveDataBus.get("VideoHangup", String::class.java).post("u1")
        // A post from a background thread reaches the observer only after the main looper runs,
        // hence the idle before the assertion.
        Thread { LiveDataBus.get("VideoHangup", String::class.java).post("u2") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>("u1", "u2"), seen)
    }

    @Test
    fun userSave_insertsThenUpdatesTheSameRow() {
        val user = User().apply { uid = "7"; nickname = "ann"; token = "t1" }
        user.save()
        // A second save with the same uid and new fields must update rather than insert.
        User().apply { uid = "7"; nickname = "bea"; token = "t2" }.save()
        val dao = XDatabase.getAppDataBase()!!.userDao()
        // Exactly one row with this uid remains, and it holds the later nickname and token.
        assertEquals(1, dao.getAll().count { it.uid == "7" })
        assertEquals("bea", dao.one("7")!!.nickname)
        assertEquals("t2", dao.one("7")!!.token)
    }

    @Test
    fun parcel_keepsThePaySureFieldsOfUserSigAndApplyList() {
        // Writes, rewinds and reads back through the class's CREATOR; without setDataPosition(0)
        // the read would start past the written bytes.
        fun <T : Parcelable> copy(value: T, creator: Parcelable.Creator<T>): T = Parcel.obtain().run {
            value.writeToParcel(this, 0)
            setDataPosition(0)
            creator.createFromParcel(this).also { recycle() }
        }
        // The pay fields are set after construction, so they survive only if writeToParcel and the
        // CREATOR carry them.
        val sig = copy(UserSig(orderid = "9", private_map_key = "k").apply {
            is_pass = 1; cost_money = "20"; pay_info = PaySure.PayInfo("P1", 20.0, 5.0)
        }, UserSig.CREATOR)
        assertEquals(listOf<Any?>("9", "k", 1, "20", "P1"), listOf(sig.orderid, sig.private_map_key, sig.is_pass, sig.cost_money, sig.pay_info?.order_no))
        val list = copy(ApplyList().apply { vip_level = 2; pay_success = 1; cost_string = "消费20金币" }, ApplyList.CREATOR)
        assertEquals(listOf<Any?>(2, 1, "消费20金币"), listOf(list.vip_level, list.pay_success, list.cost_string))
    }
}
