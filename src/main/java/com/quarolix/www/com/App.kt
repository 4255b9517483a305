package com.quarolix.www.com

import android.app.Application
import com.quarolix.base.BaseApplication

/** The app's Application: hands itself to base, which holds it for the whole app and starts its SDKs. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseApplication(this).init()
    }
}
