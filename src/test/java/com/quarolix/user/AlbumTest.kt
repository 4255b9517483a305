/*
 * Runs the album screen end to end under Robolectric against a test backend, checking each step
 * both in the adapter and in raw JSON fetched from the server. Launched screens are found by
 * draining the shadow application's queue of started activities, and are then built by hand. The
 * steps must run in this order: the upload fills the list, the drag and the status changes act on
 * that list's order, and the delete finds the first photo at row 1 only because the drag moved it
 * there.
 */
package com.quarolix.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.home.grantAll
import com.quarolix.home.prompt
import com.quarolix.home.row
import com.quarolix.home.settle
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.PhotoActivity
import com.quarolix.user.ui.activity.PhotoAlbumActivity
import com.quarolix.user.ui.fragment.AlbumPhotoFragment
import com.quarolix.www.com.R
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

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    /**
     * U5: my album from the Me tab: two picked photos are uploaded to the OSS store and listed; a drag puts the second
     * first; a bulk choice marks it burn-after-reading; the album is set to "ask first"; a photo opened full screen is
     * marked burn-after-reading on its own, then deleted, from the server and the store.
     */
    @Test
    fun u5_manageMyAlbum() {
        // The session is stored before grantAll and before any screen is built, so later screens
        // and the token read through UserUtil start from it.
        Backend.storedSession("13900000131", 2, "Alb5")
        grantAll()
        val app = RuntimeEnvironment.getApplication()
        // A lambda rather than a value, so each call inside waitUntil fetches fresh server JSON.
        val mine = { Backend.api("/v1/room/myphoto", "access-token=${UserUtil.getToken()}") }
        mainScreen().use { main ->
            main.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_user
            main.get().fragments[3].requireView().findViewById<View>(R.id.btn2).performClick()
            // Drains queued activity starts until the album screen; if the queue runs out first,
            // the sequence ends and first throws.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PhotoAlbumActivity::class.java.name }
            Robolectric.buildActivity(PhotoAlbumActivity::class.java, intent).setup().use { screen ->
                val album = screen.get()
                val list = album.findViewById<RecyclerView>(R.id.recyclerView)
                @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<Photo, BaseViewHolder>
                // Lets the initial list load settle before the upload click, so later adapter
                // checks are not overwritten by it.
                settle()

                album.findViewById<View>(R.id.btnUpPhoto).performClick()
                // Re-queries on every poll, because the dialog is added to the fragment manager
                // only after the click is handled.
                val choice = { album.supportFragmentManager.fragments.filterIsInstance<ChoiceHeadDialog>().lastOrNull()?.view }
                waitUntil("the upload hint") { choice() != null }
                choice()!!.findViewById<View>(R.id.choice1).performClick()
                // The picker request is captured so receiveResult can send the fake selection back
                // with the same request.
                val picker = shadowOf(album).nextStartedActivityForResult
                val picked = (1..2).map { i ->
                    val image = File(app.cacheDir, "album$i.png")
                    // An 8×8 bitmap is written as a real PNG so the upload has actual image bytes,
                    // matching the width and height set below.
                    image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
                    LocalMedia().apply { isCut = true; cutPath = image.path; mimeType = "image/png"; width = 8; height = 8 }
                }
                shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, ArrayList(picked)))
                waitUntil("the photos uploaded") { adapter.data.size == 2 }
                // Destructuring needs two ids, which the wait above guarantees.
                val (first, second) = adapter.data.map { it.id }
                val firstUrl = adapter.data[0].photo_img.toString()
                assertEquals(200, (URL(firstUrl).openConnection() as HttpURLConnection).responseCode)

                val drag = adapter.draggableModule
                // Position 1 is touched through row first, because
                // findViewHolderForAdapterPosition returns null for an unbound position.
                list.row(1)
                // The callbacks run in drag order: start, move onto position 0, then end on the
                // holder now at position 0.
                drag.onItemDragStart(list.findViewHolderForAdapterPosition(1)!!)
                drag.onItemDragMoving(list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!)
                drag.onItemDragEnd(list.findViewHolderForAdapterPosition(0)!!)
                // Collects each id followed by uid in server order; after the drag, the ids in
                // [first, second] should come back as [second, first].
                waitUntil("the new order") { Regex("\"id\":\"(\\w+)\",\"uid\"").findAll(mine()).map { it.groupValues[1] }.toList() == listOf(second, first) }

                album.findViewById<View>(R.id.btnFire).performClick()
                // Row 0 now holds the photo that was second, so that photo is the one checked.
                list.row(0)!!.findViewById<CheckBox>(R.id.checkbox).performClick()
                album.findViewById<View>(R.id.btnSubmit).performClick()
                waitUntil("burn after reading") { adapter.data[0].status == 3 }
                // Server order is [second, first], so [3, 1] means only the checked photo changed
                // status.
                assertEquals(listOf(3, 1), Regex("\"status\":(\\d),\"is_self\"").findAll(mine()).map { it.groupValues[1].toInt() }.toList())

                album.findViewById<View>(R.id.btnSet).performClick()
                val privacy = { album.supportFragmentManager.fragments.filterIsInstance<ChoiceDialog>().lastOrNull()?.view }
                waitUntil("the privacy choice") { privacy() != null }
                privacy()!!.findViewById<View>(R.id.choice2).performClick()
                // Index 2 of the relative drawables is the end drawable, which appears once the
                // second option is applied.
                waitUntil("ask first") { album.findViewById<TextView>(R.id.tv_title).compoundDrawablesRelative[2] != null }
                assertTrue("\"photo_lock\":1" in Backend.api("/v1/member/infouser", "access-token=${UserUtil.getToken()}"))

                // Row 1 now holds the first uploaded photo, as the next assertion checks.
                list.row(1)!!.performClick()
                val view = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PhotoActivity::class.java.name }
                Robolectric.buildActivity(PhotoActivity::class.java, view).setup().use { photos ->
                    val page = { (photos.get().fragments.getOrNull(1) as? AlbumPhotoFragment)?.photo }
                    // Each poll advances the main looper by 20 ms so the photo page's pending work
                    // can run.
                    waitUntil("the photo") { org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); page() != null }
                    assertEquals(first, page()!!.id)
                    photos.get().fragments[1].requireView().findViewById<CheckBox>(R.id.setFire).performClick()
                    // The [^}]* keeps the match inside the first photo's own JSON object.
                    waitUntil("its own burn-after-reading mark") { Regex("\"id\":\"$first\"[^}]*\"status\":3").containsMatchIn(mine()) }
                    photos.get().findViewById<View>(R.id.btnDel).performClick()
                    prompt(photos.get(), "确定").findViewById<View>(R.id.btn_sure).performClick()
                    // The photo screen finishing is taken as the sign that the delete has
                    // completed.
                    waitUntil("the photo deleted") { photos.get().isFinishing }
                }
                assertEquals(listOf(second), Regex("\"id\":\"(\\w+)\",\"uid\"").findAll(mine()).map { it.groupValues[1] }.toList())
                // Polled rather than checked once, since the object may be removed from the store
                // only after the server reply.
                waitUntil("its object gone") { (URL(firstUrl).openConnection() as HttpURLConnection).responseCode == 404 }
            }
        }
    }
}
