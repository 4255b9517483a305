package com.quarolix.test

import com.alibaba.android.arouter.launcher.ARouter
import com.quarolix.www.com.App
import com.tencent.imsdk.TIMManager

/**
 * The app's Application in the Robolectric host (robolectric.properties). ARouter finds its own route tables
 * (its interceptor and autowired services) by scanning the APK's dex files, which the host has none of; this
 * leaves what that scan finds in ARouter's cache before the app starts, as a device's first start does. The
 * host starts a new Application for each test in one process, so ARouter (which inits once a process, holding
 * the Application) starts over with it, and so does the IM stand-in's login.
 */
class TestApp : App() {
    override fun onCreate() {
        val info = packageManager.getPackageInfo(packageName, 0)
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", setOf("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
                "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi"))
            .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).apply()
        ARouter::class.java.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        TIMManager.getInstance().logout(null)
        super.onCreate()
    }
}
