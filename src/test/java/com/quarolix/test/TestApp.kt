package com.quarolix.test

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.BaseApplication
import com.quarolix.www.com.App
import com.quarolix.www.com.utils.TrtcReceive
import com.tencent.imsdk.TIMManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * The app's Application in the Robolectric host (robolectric.properties). ARouter finds its own route tables
 * (its interceptor and autowired services) by scanning the APK's dex files, which the host has none of; this
 * leaves what that scan finds in ARouter's cache before the app starts, as a device's first start does. The
 * host starts a new Application for each test in one process, so ARouter (which inits once a process, holding
 * the Application) starts over with it, and so do the IM stand-in's login and the app's IM receiver (TrtcReceive). WorkManager is set up here as its
 * manifest provider does on a device (the host starts no providers), once for each test's Application, and
 * utilcode lets go of the last Application's preferences (SPUtils) and of its activities and foreground state.
 */
class TestApp : App() {
    override fun onCreate() {
        WorkManagerImpl.getInstance()?.configuration?.let { last ->  // the last test's work ends before its state is let go
            for (executor in listOf(last.taskExecutor, last.executor))
                (executor as ExecutorService).run { shutdown(); awaitTermination(10, TimeUnit.SECONDS) }
        }
        for (field in listOf("sDelegatedInstance", "sDefaultInstance"))
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(this, Configuration.Builder().build())
        val info = packageManager.getPackageInfo(packageName, 0)
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", setOf("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
                "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi"))
            .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).apply()
        ARouter::class.java.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        TIMManager.getInstance().logout(null)
        TrtcReceive.getInstance()?.onStopped()
        TrtcReceive::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        BaseApplication.inTheCall = null  // no call is running in a new process
        super.onCreate()
        // After the app has handed itself to utilcode: what the last test's threads cached meanwhile goes too.
        (SPUtils::class.java.getDeclaredField("SP_UTILS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val lifecycle = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl")
        val activities = lifecycle.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)
        for (field in listOf("mForegroundCount", "mConfigCount")) lifecycle.getDeclaredField(field).apply { isAccessible = true }.setInt(activities, 0)
        lifecycle.getDeclaredField("mIsBackground").apply { isAccessible = true }.setBoolean(activities, false)
        (lifecycle.getDeclaredField("mActivityList").apply { isAccessible = true }.get(activities) as MutableList<*>).clear()
    }
}
