package com.quarolix.test

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.ui.dialog.NumberPickerDialog
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNumberPicker
import java.io.File
import stubs.server.StubServer
import java.net.URL

/** The stub server the tests share, and the app's setting pointed at it before the first request. */
object Backend {
    val server: StubServer by lazy { StubServer.start().also { System.setProperty("quarolix.server", it.url()) } }

    /** A request to the server's API as another phone's app makes it (GET, query form). */
    fun api(path: String, query: String) = URL("${server.url()}$path?$query").readText()

    /** A user registered straight through the server's API, not through the app's screens (an ASCII nickname no other test takes): its uid and token. */
    fun registeredUser(tel: String, sex: Int, nickname: String): Pair<String, String> {
        api("/v1/member/smsgo", "tel=$tel")
        val login = api("/v1/member/logintel", "tel=$tel&code=${server.lastCode(tel)}")
        val token = Regex("\"access_token\":\"(\\w+)\"").find(login)!!.groupValues[1]
        api("/v1/member/userinformation", "access-token=$token&sex=$sex&nickname=$nickname").let { check("\"code\":1" in it) { it } }
        return Regex("\"id\":\"?(\\w+)").find(login)!!.groupValues[1] to token
    }

    /** What an earlier login leaves on the phone for [registeredUser]: its uid and token, and the local User row. Returns the uid. */
    fun storedSession(tel: String, sex: Int, nickname: String): String {
        val (uid, token) = registeredUser(tel, sex, nickname)
        UserUtil.setUid(uid)
        UserUtil.setToken(token)
        User().also { it.uid = uid; it.sex = sex; it.nickname = nickname; it.token = token }.save()
        return uid
    }
}

/** Runs the main looper until [done] holds (network answers arrive on other threads). */
fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/** The text of the latest toast (utilcode's ToastUtils shows it in a view of its own). */
fun latestToastText(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.let { toast ->
    org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
        ?: (toast.view as? android.view.ViewGroup)?.let { v -> (0 until v.childCount).map { v.getChildAt(it) } }
            ?.filterIsInstance<android.widget.TextView>()?.firstOrNull()?.text?.toString()
        ?: (toast.view as? android.widget.TextView)?.text?.toString()
}

/** Class names of the activities started since the last call. */
fun startedActivities(activity: Activity) =
    generateSequence { shadowOf(activity.application).nextStartedActivity }.map { it.component!!.className }.toList()

/** Confirms the open wheel picker (birth, city). */
fun submitPicker() {
    fun find(v: View): View? = if (v is TextView && v.text == "确定") v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
}

/** Confirms the latest number picker dialog in [fragments] (height, weight, work...), moved to [index] when given. */
fun pickNumber(fragments: FragmentManager, index: Int? = null) {
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = fragments.fragments.filterIsInstance<NumberPickerDialog>().last()
    val wheel = dialog.requireView().findViewById<NumberPicker>(R.id.numberPicker)
    index?.let { (Shadow.extract(wheel) as ShadowNumberPicker).onValueChangeListener.onValueChange(wheel, 0, it) }
    dialog.requireView().findViewById<View>(R.id.btn_sure).performClick()
}

/** Writes a small PNG to [image] and returns the picture selector's result (request 188) picking it, cropped. */
fun pictureResult(image: File): Intent {
    image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val picked = LocalMedia().apply { isCut = true; cutPath = image.path; width = 8; height = 8 }
    return Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked))
}

/** MainActivity started on a stored session, not on the first run (the guides were seen before), once its tabs show. */
fun mainScreen(): ActivityController<MainActivity> {
    SPUtils.getInstance("base").put("guideMain", true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { main ->
        waitUntil("the main tabs") { main.get().findViewById<BottomNavigationView>(R.id.navView)?.isShown == true }
    }
}
