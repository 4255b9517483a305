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
    waitUntil("the post in the feed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); post.shown }
    settle()
    return post
}
