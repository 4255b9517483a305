package com.quarolix.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.AndroidToJs
import com.quarolix.test.mainScreen
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.UserFragment
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the Me tab's tests: the Me tab, the screens it opens, dialogs, preferences. */

/** The Me tab of the main screen once it shows the stored user's profile. */
fun ActivityController<MainActivity>.meTab(): UserFragment {
    get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_user
    val me = get().fragments[3] as UserFragment
    waitUntil("my profile") { me.mViewModel?.userDetail?.value != null }
    return me
}

/** The main screen on the Me tab, for [block]. */
fun <T> onMeTab(block: (ActivityController<MainActivity>, UserFragment) -> T): T = mainScreen().use { main -> block(main, main.meTab()) }

/** The next activity the app started (as the app built its intent). */
fun nextStarted(activity: Activity): Intent {
    var intent: Intent? = null
    waitUntil("a screen opened") { intent = shadowOf(activity.application).nextStartedActivity; intent != null }
    return intent!!
}

/** The activity of the app's next started intent (of class [cls]), created and shown. */
fun <T : Activity> opened(from: Activity, cls: Class<T>): ActivityController<T> {
    val intent = nextStarted(from)
    check(intent.component?.className == cls.name) { "opened ${intent.component?.className}, not ${cls.name}" }
    return Robolectric.buildActivity(cls, intent).setup()
}

/** The web page the Me tab opens with [button], its JS bridge told [tag] (nativeOpenWindow), and the screen that opens: of class [cls]. */
fun <T : Activity> fromWebPage(main: ActivityController<MainActivity>, me: UserFragment, button: Int, json: String, cls: Class<T>): ActivityController<T> {
    me.requireView().findViewById<View>(button).performClick()
    opened(main.get(), HtmlActivity::class.java).use { page ->
        val web = { page.get().findViewById<WebView>(R.id.webView) }
        waitUntil("the web page") { web()?.let { shadowOf(it).lastLoadedUrl } != null }
        (shadowOf(web()).getJavascriptInterface("jsInterface") as AndroidToJs).nativeOpenWindow(json)
        return opened(page.get(), cls)
    }
}

/** The fragment of class [cls] now shown in [activity]'s navigation host. */
fun <T : Fragment> shown(activity: FragmentActivity, cls: Class<T>): T {
    var f: T? = null
    waitUntil(cls.simpleName) {
        f = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
            ?.lastOrNull()?.takeIf { cls.isInstance(it) && it.view != null }?.let(cls::cast)
        f != null
    }
    return f!!
}

/** Taps the preference [key] of a preference screen. */
fun PreferenceFragmentCompat.tap(key: String) {
    findPreference<Preference>(key)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The prompt (ComToastDialog) of [activity] once it says [text]: its sure button is tapped. */
fun confirm(activity: FragmentActivity, text: String, button: Int = R.id.btn_sure) {
    val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
    waitUntil("\"$text\"") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains(text) == true }
    prompt()!!.findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the keys of a number pad (PayPwdDialog) for [digits]. */
fun typeDigits(pad: RecyclerView, digits: String) {
    for (d in digits) {
        val position = if (d == '0') 10 else d - '1'
        waitUntil("key $d") { pad.findViewHolderForAdapterPosition(position) != null }
        pad.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The text of a TextView under [view]. */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Row [i] of [list] (a BaseQuickAdapter's) once it shows (the list laid out as a phone's screen would). */
fun row(list: RecyclerView, i: Int): View {
    waitUntil("row $i") {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        ((list.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: 0) > i && list.findViewHolderForAdapterPosition(i) != null
    }
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}
