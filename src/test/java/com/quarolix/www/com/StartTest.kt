package com.quarolix.www.com

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.quarolix.base.BaseApplication
import com.quarolix.test.Backend
import com.quarolix.www.com.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** S1: the manifest's launcher starts through the Application; with no stored user it shows the login form. */
    @Test
    fun s1_launcherOpensLoginScreen() {
        Backend.server
        val app = ApplicationProvider.getApplicationContext<App>()
        assertSame(app, BaseApplication.instance.application)
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).single().activityInfo.name
        assertEquals(SplashActivity::class.java.name, launcher)

        Robolectric.buildActivity(SplashActivity::class.java).setup().use { screen ->
            val activity = screen.get()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.loginFragment, Navigation.findNavController(activity, R.id.nav_main_fragment).currentDestination!!.id)
            assertNotNull(activity.findViewById<EditText>(R.id.etPhone))
            assertNotNull(activity.findViewById<EditText>(R.id.etCode))
        }
    }
}
