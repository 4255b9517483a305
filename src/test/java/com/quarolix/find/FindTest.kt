/*
 * Robolectric tests of the find tab against a test backend: publishing a post with a picked photo,
 * liking and following from the feed, and listing and deleting one's own posts. Each test first
 * puts users, sessions or posts on the server through Backend, then drives real activities through
 * Robolectric controllers. Server answers arrive asynchronously, so checks poll with waitUntil
 * while the main looper's clock runs. Lists are read again from their adapters at each check
 * rather than kept, since lists may reload.
 */
package com.quarolix.find

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.find.ui.FindFragment
import com.quarolix.find.ui.activity.OtherFindActivity
import com.quarolix.find.ui.activity.ReleaseFindActivity
import com.quarolix.find.ui.adapter.FindSubListAdapter
import com.quarolix.home.feedPost
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.pictureResult
import com.quarolix.test.waitUntil
import com.quarolix.user.onMeTab
import com.quarolix.user.opened
import com.quarolix.www.com.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FindTest {
    /** F6, F1: a post of text and a picked photo (uploaded to the OSS store) is published, then tops the find tab's feed. */
    @Test
    fun f6_publishedPostTopsTheFeed() {
        // Done before any screen is built, so the activities below start with this session in
        // place.
        Backend.storedSession("13800000301", 2, "Fay")
        val app = RuntimeEnvironment.getApplication()
        // Granted before the add cell is tapped, so the shadow app reports these permissions as
        // held when the screen checks them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only a path here; its bytes are read at the end and must equal the object the server
        // stores for the post.
        val image = File(app.cacheDir, "post.png")
        Robolectric.buildActivity(ReleaseFindActivity::class.java).setup().use { screen ->
            val activity = screen.get()
            val images = activity.findViewById<ViewGroup>(R.id.imageLayout)
            images.getChildAt(images.childCount - 1).performClick()  // the "add" cell opens the picker
            // Hands the picker's own intent back as RESULT_OK with pictureResult(image), as if the
            // user had chosen the photo. If the tap started nothing, nextStartedActivityForResult
            // is null and this line throws.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult(image))
            activity.findViewById<EditText>(R.id.textEdit).setText("Sunny day at the lake")
            activity.findViewById<View>(R.id.btnReleaseFind).performClick()
            // A lambda, read anew at each poll: lastOrNull takes the newest ComToastDialog, and
            // its view is null until the dialog is shown.
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            // Waits for the success text itself, so any other prompt keeps the wait going.
            waitUntil("the published prompt") { prompt()?.findViewById<TextView>(R.id.content)?.text == "动态发布成功!" }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            // Runs what the confirm tap posted; only then are isFinishing and the result code set.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }

        mainScreen().use { main ->
            val activity = main.get()
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_find
            // The cast throws if the second fragment is not the find tab.
            val find = activity.fragments[1] as FindFragment
            // Returns the data of the first FindSubListAdapter among the tab's pages that holds
            // any post, or null while all are empty.
            fun feed() = find.childFragmentManager.fragments.mapNotNull {
                (it.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? FindSubListAdapter)?.data
            }.firstOrNull { it.isNotEmpty() }
            // Each poll moves the clock 20 ms so the feed's posted loads and answers run.
            waitUntil("the feed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); feed() != null }
            val post = feed()!!.first()
            assertEquals("Sunny day at the lake", post.content)
            // single() requires exactly one image key on the post; the key is fetched under the
            // server's URL, and its bytes must match the picked file's.
            assertArrayEquals(image.readBytes(), URL("${Backend.server.url()}/${post.img_video.single()}").readBytes())
        }
    }

    /** F2: liking a post in the feed counts it (a second tap takes it back); following its author turns the button on. */
    @Test
    fun f2_likePostAndFollowAuthor() {
        // The second value of the pair is Gia's token, used to publish as her directly through the
        // API.
        val (_, author) = Backend.registeredUser("13800000303", 2, "Gia")
        Backend.api("/v1/room/sendarticle", "access-token=$author&content=Morning+run&img_video=&dt_type=1&ratio=1")
        // Hal becomes the session after Gia posts, so the post is another user's and its author
        // can be followed.
        Backend.storedSession("13800000302", 1, "Hal")
        mainScreen().use { main ->
            val post = feedPost(main, "Morning run")  // taps only once the feed's own loads are answered: a later answer would undo them

            post.button(R.id.btnClickLike).performClick()
            waitUntil("the like") { post.item().is_like == 1 }
            // A fresh post, so the count must be exactly one after the single like.
            assertEquals(1, post.item().give_number)
            post.button(R.id.btnClickLike).performClick()
            waitUntil("the like taken back") { post.item().is_like == 0 }
            assertEquals(0, post.item().give_number)

            post.button(R.id.btnAttention).performClick()
            // The follow button's selected state is how the row shows that the author is followed.
            waitUntil("the follow") { post.button(R.id.btnAttention).isSelected }
        }
    }

    /** F7: my posts (the Me tab's 我的动态: OtherFindActivity without a uid) list what I published; deleting one takes it off the server and its photo off the OSS store. */
    @Test
    fun f7_myPostsAndDelete() {
        Backend.storedSession("13800000304", 2, "Ida")
        // The photo's key is the session's uid followed by /0/1 on the test server.
        val photo = URL("${Backend.server.url()}/${UserUtil.getUid()}/0/1")
        (photo.openConnection() as HttpURLConnection).run { requestMethod = "PUT"; doOutput = true; outputStream.use { it.write(byteArrayOf(1, 2, 3)) }; responseCode }
        // img_video is a JSON array holding the photo's key (its path without the leading slash),
        // URL-encoded as a form value.
        Backend.api("/v1/room/sendarticle", "access-token=${UserUtil.getToken()}&content=Old+photo&img_video=" +
            URLEncoder.encode("[\"${photo.path.removePrefix("/")}\"]", "UTF-8") + "&dt_type=1&ratio=1")
        onMeTab { main, me ->
            me.requireView().findViewById<TextView>(R.id.btn1).run { assertEquals("我的动态", text.toString()); performClick() }
            opened(main.get(), OtherFindActivity::class.java)
        }.use { screen ->
            val activity = screen.get()
            assertEquals("我的动态", activity.findViewById<Toolbar>(R.id.toolbar).title)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            // The adapter's item type is erased, hence the unchecked cast; the lambda re-reads
            // data because the list reloads after the delete.
            @Suppress("UNCHECKED_CAST") val posts = { (list.adapter as BaseQuickAdapter<FindItem, *>).data }
            waitUntil("my posts") { posts().isNotEmpty() }
            assertEquals("Old photo", posts().single().content)
            // Without a measure and layout no view holders exist, and
            // findViewHolderForAdapterPosition(0) would return null.
            list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the prompt") { prompt() != null }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("the post gone") { posts().isEmpty() }
            // Opens a new connection on each poll; a 404 means the server no longer serves the
            // photo.
            waitUntil("the photo gone") { (photo.openConnection() as HttpURLConnection).responseCode == 404 }
            // Checks the server's own first page as well; it matches only the exact text "data":[]
            // with no spaces.
            assertTrue(Backend.api("/v1/room/mydynamiclist", "access-token=${UserUtil.getToken()}&page=1").contains("\"data\":[]"))
        }
    }
}
