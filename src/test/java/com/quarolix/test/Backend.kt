package com.quarolix.test

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.net.URL

/** The stub server the tests share, and the app's setting pointed at it before the first request. */
object Backend {
    val server: StubServer by lazy { StubServer.start().also { System.setProperty("quarolix.server", it.url()) } }

    /** A user registered straight through the server's API, not through the app's screens (ASCII nickname). */
    fun registeredUser(tel: String, sex: Int, nickname: String) {
        fun api(path: String, query: String) = URL("${server.url()}$path?$query").readText()
        api("/v1/member/smsgo", "tel=$tel")
        val login = api("/v1/member/logintel", "tel=$tel&code=${server.lastCode(tel)}")
        val token = Regex("\"access_token\":\"(\\w+)\"").find(login)!!.groupValues[1]
        api("/v1/member/userinformation", "access-token=$token&sex=$sex&nickname=$nickname")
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
