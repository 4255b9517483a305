/*
 * Bridges WebView JavaScript to Kotlin. Each method marked @JavascriptInterface can be called from
 * the page and forwards its argument and return value to the JsInterface given at construction.
 */
package com.quarolix.base.utils

import android.webkit.JavascriptInterface

/** The object the web pages call as "jsInterface"; each call goes to the screen's JsInterface. */
class AndroidToJs(private val js: JsInterface) {

    interface JsInterface {
        fun getAndroidToken(): String
        fun vipShowPopup(): Boolean
        fun Invitation()
        fun goldBack(): Boolean
        fun nativeOpenWindow(json: String)
        fun appBuyVip(vipID: String?)
    }

    /**
     * WebView runs these methods on its own background thread, not the main thread, so a
     * JsInterface that touches views must switch threads itself.
     */
    @JavascriptInterface
    fun getAndroidToken() = js.getAndroidToken()

    @JavascriptInterface
    fun vipShowPopup() = js.vipShowPopup()

    @JavascriptInterface
    fun Invitation() = js.Invitation()

    @JavascriptInterface
    fun goldBack() = js.goldBack()

    @JavascriptInterface
    fun nativeOpenWindow(json: String) = js.nativeOpenWindow(json)

    @JavascriptInterface
    fun appBuyVip(vipID: String?) = js.appBuyVip(vipID)
}
