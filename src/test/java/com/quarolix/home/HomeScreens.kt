package com.quarolix.home

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quarolix.base.net.http.HttpManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.find.ui.FindFragment
import com.quarolix.find.ui.adapter.FindSubListAdapter
import com.quarolix.home.ui.HomeFragment
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.home.ui.adapter.HomeSubAdapter
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import android.Manifest
import android.widget.TextView
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.ui.dialog.ComToastDialog
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import java.net.URLEncoder
import com.quarolix.test.Backend
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.Retrofit
import java.time.Duration

/** Runs the clock until none of the app's requests is on its way and their answers are handled (lists may reload meanwhile). */
fun settle() {
    val retrofit = HttpManager::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(HttpManager.getInstance()) as Retrofit
    val calls = (retrofit.callFactory() as OkHttpClient).dispatcher()
    var quiet = 0
    waitUntil("the app's requests") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        quiet = if (calls.runningCallsCount() + calls.queuedCallsCount() == 0) quiet + 1 else 0
        quiet >= 5
    }
}

/** A list laid out on a tall screen, and the row at position. */
fun RecyclerView.row(position: Int): View? {
    measure(0, 0)
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)?.itemView
}

/** The profile of nickname, opened from the home tab's "new people" page the way a tap on its row opens it. */
fun openProfile(main: ActivityController<MainActivity>, nickname: String): ActivityController<UserDetailActivity> {
    main.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_home
    val home = main.get().fragments[0] as HomeFragment
    home.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
    val list = { home.childFragmentManager.findFragmentByTag("f2")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
    fun at() = (list()?.adapter as? HomeSubAdapter)?.data.orEmpty().indexOfFirst { it.nickname == nickname }
    waitUntil("$nickname in the list") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); at() >= 0 && list()!!.row(at()) != null }
    startedActivities(main.get())
    list()!!.row(at())!!.performClick()
    val app = RuntimeEnvironment.getApplication()
    val intent: Intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UserDetailActivity::class.java.name }
    return Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup()
}

/** A post in the square's list on the find tab (the feed may reload: each read finds it again). */
class FeedPost(private val list: () -> RecyclerView?, private val content: String) {
    private fun adapter() = list()?.adapter as? FindSubListAdapter
    private fun at() = adapter()?.data.orEmpty().indexOfFirst { it.content == content }
    val shown get() = at() >= 0
    fun item() = adapter()!!.data[at()]
    fun button(id: Int): View = list()!!.row(at())!!.findViewById(id)
}

/** The find tab's square, once it shows the post of content and the app's requests are done. */
fun feedPost(main: ActivityController<MainActivity>, content: String): FeedPost {
    main.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_find
    val find = main.get().fragments[1] as FindFragment
    val post = FeedPost({ find.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        .firstOrNull { (it.adapter as? FindSubListAdapter)?.data?.any { p -> p.content == content } == true } }, content)
    try {
        waitUntil("the post in the feed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); post.shown }
    } catch (e: IllegalStateException) {
        throw IllegalStateException("no \"$content\" in the feed's lists: " + find.childFragmentManager.fragments.map { f ->
            (f.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? FindSubListAdapter)?.data?.map { it.content } }, e)
    }
    settle()
    return post
}

/** Albums of test users: photos put on the server through its API, as their owners' apps would. */
fun album(token: String, vararg statuses: Int): List<String> {
    val uid = Regex("\"id\":\"(\\w+)\"").find(Backend.api("/v1/member/infouser", "access-token=$token"))!!.groupValues[1]
    val keys = statuses.indices.joinToString(",", "[", "]") { "\"$uid/0/p$it\"" }
    val photos = Backend.api("/v1/room/sendmyphoto", "access-token=$token&type=1&all=1&photo_img=" + URLEncoder.encode(keys, "UTF-8"))
    val ids = Regex("\"id\":\"(\\w+)\",\"uid\"").findAll(photos).map { it.groupValues[1] }.toList()
    val set = ids.zip(statuses.toList()).joinToString(",", "[", "]") { (id, st) -> "{\"id\":\"$id\",\"status\":$st}" }
    Backend.api("/v1/room/myphotoset", "access-token=$token&photo_val=" + URLEncoder.encode(set, "UTF-8"))
    return ids
}

/** The kinds (applyType) of the request cards in my conversation with peer, latest last. */
fun lastApplyType(peer: String) = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).lastMsg
    ?.let { TimApplyMessage.convert2CustomMessage(it.getElement(0))?.applyType }

fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** The prompt (DialogUtil.showAlertDialog) on activity whose confirming button says sure, once shown. */
fun prompt(activity: androidx.appcompat.app.AppCompatActivity, sure: String): View {
    val view = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().mapNotNull { it.view }
        .lastOrNull { it.findViewById<TextView>(R.id.btn_sure).text.toString() == sure } }
    waitUntil("the prompt") { view() != null }
    return view()!!
}
