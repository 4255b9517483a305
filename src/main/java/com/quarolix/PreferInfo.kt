/*
 * Holds eight notification on/off switches in memory and mirrors them to the private "UserSet"
 * shared preferences. getInstance creates the single instance on first use and loads the stored
 * values into it straight away. Callers change the properties and then call savePreferInfo to
 * write all eight back. A key that was never saved reads as true, so every switch starts enabled.
 */
package com.quarolix

import android.content.Context
import com.blankj.utilcode.util.Utils

/** In-memory copy of the local notification switches, kept in the "UserSet" preferences. */
class PreferInfo private constructor() {
    var sysOther = true
    var sysRedBag = true
    var sysOffice = true
    var sysRequest = true
    var sysChat = true
    var sysNotice = true
    var winNotice = true
    var winOther = true

    /**
     * Looked up again on each call through Utils.getApp(), so Utils must be initialised before any
     * load or save.
     */
    private fun sp() = Utils.getApp().getSharedPreferences("UserSet", Context.MODE_PRIVATE)

    fun loadPreferInfo() {
        val sp = sp()
        sysOther = sp.getBoolean("sysOther", true)
        sysRedBag = sp.getBoolean("sysRedBag", true)
        sysOffice = sp.getBoolean("sysOffice", true)
        sysRequest = sp.getBoolean("sysRequest", true)
        sysChat = sp.getBoolean("sysChat", true)
        sysNotice = sp.getBoolean("sysNotice", true)
        winNotice = sp.getBoolean("winNotice", true)
        winOther = sp.getBoolean("winOther", true)
    }

    fun savePreferInfo() {
        sp().edit().putBoolean("sysOther", sysOther).putBoolean("sysRedBag", sysRedBag)
            .putBoolean("sysOffice", sysOffice).putBoolean("sysRequest", sysRequest)
            .putBoolean("sysChat", sysChat).putBoolean("sysNotice", sysNotice)
            .putBoolean("winNotice", winNotice).putBoolean("winOther", winOther).apply()
    }

    companion object {
        private var instance: PreferInfo? = null

        /**
         * The context argument is ignored, because the preferences come from Utils.getApp().
         */
        @JvmStatic
        fun getInstance(context: Context?): PreferInfo =
            instance ?: PreferInfo().also { instance = it; it.loadPreferInfo() }
    }
}
