package com.quarolix.www.com

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$find`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$home`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$message`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$order`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$user`
import com.quarolix.base.BaseApplication

/** The app's Application: hands itself to base, which holds it for the whole app and starts its SDKs. */
open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseApplication(this).init()
        // The route tables of the six modules (no root table or build plugin registers them).
        listOf(`ARouter$$Group$$app`(), `ARouter$$Group$$find`(), `ARouter$$Group$$home`(),
            `ARouter$$Group$$message`(), `ARouter$$Group$$order`(), `ARouter$$Group$$user`())
            .forEach { ARouter.getInstance().addRouteGroup(it) }
    }
}
