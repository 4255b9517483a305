/*
 * Drives the proof flows end to end under Robolectric against the test Backend. Each test stores a
 * session, enters through onMeTab, taps into a screen, then follows the fragments with shown,
 * while picture and video results are fed straight into onActivityResult. Outcomes are read back
 * by polling the UI with waitUntil, or by calling Backend.api directly for what the server kept.
 * picked and the intro video test both build their picker answers from files under the app's cache
 * directory.
 */
package com.quarolix.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.pictureResult
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.ProveActivity
import com.quarolix.user.ui.activity.SettingsActivity
import com.quarolix.user.ui.dialog.SetMyWeChatQQDialog
import com.quarolix.user.ui.fragment.GoddessProveStep1Fragment
import com.quarolix.user.ui.fragment.GoddessProveStep2Fragment
import com.quarolix.user.ui.fragment.ProveCenterFragment
import com.quarolix.user.ui.fragment.RealProveStep1Fragment
import com.quarolix.user.ui.fragment.RealProveStep2Fragment
import com.quarolix.user.ui.fragment.SetBeforeVideo1Fragment
import com.quarolix.user.ui.fragment.SetBeforeVideo2Fragment
import com.quarolix.user.ui.fragment.SetFragment
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProveTest {
    /**
     * Grants camera, microphone and both storage permissions to the Robolectric application before
     * every test, so each flow starts with them already held.
     */
    @Before
    fun permissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A picture picked for [fragment]'s picker request (188), as the picture selector answers. */
    private fun picked(fragment: Fragment) =
        fragment.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, pictureResult(File(fragment.requireContext().cacheDir, "pick.png")))

    /** U8: the intro video from the privacy settings: picked from the gallery, uploaded to OSS, then shown; the settings then say it is there. */
    @Test
    fun u8_introVideo() {
        // The session is stored before onMeTab so the Me tab loads this user.
        Backend.storedSession("13900000481", 2, "Vid8")
        // onMeTab hands over the main activity's controller and the Me fragment, and everything
        // below runs inside it.
        onMeTab { main, me ->
            me.requireView().findViewById<View>(R.id.btn9).performClick()
            // use closes the SettingsActivity controller when the block exits, even when an
            // assertion inside it fails.
            opened(main.get(), SettingsActivity::class.java).use { screen ->
                val activity = screen.get()
                shown(activity, SetFragment::class.java).requireView().findViewById<View>(R.id.btn5).performClick()
                // This is a var because the privacy page is looked up again after the two back
                // presses below, instead of reusing this reference.
                var privacy = shown(activity, SettingsActivity.PrivacySettingsFragment::class.java)
                // Waiting for the empty-state summary first makes sure the preference reflects the
                // loaded state before it is tapped.
                waitUntil("no video yet") { privacy.findPreference<androidx.preference.Preference>("before_video")!!.summary == "录制后会提高订单成功率" }
                privacy.tap("before_video")
                val record = shown(activity, SetBeforeVideo1Fragment::class.java)
                record.requireView().findViewById<View>(R.id.btnNext).performClick()
                // Idling the main looper lets the ChoiceDialog opened by the click attach;
                // single() fails if there is none or more than one.
                shadowOf(Looper.getMainLooper()).idle()
                // The first choice leads on to the picker result delivered a few lines below.
                record.childFragmentManager.fragments.filterIsInstance<ChoiceDialog>().single().requireView().findViewById<View>(R.id.choice1).performClick()
                // The 2048 bytes repeat 0..255, because toByte wraps 256 back to 0, which gives
                // the upload non-empty content.
                val video = File(activity.cacheDir, "intro.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
                val media = LocalMedia().apply { path = video.path; mimeType = "video/mp4" }
                // Uses request code 188, the same request picked() answers as CHOOSE_REQUEST, with
                // a single video LocalMedia in the selection extra.
                record.onActivityResult(188, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
                shown(activity, SetBeforeVideo2Fragment::class.java)
                // The body returned for the current uid's beforeVideo path must be non-empty once
                // the second video step is shown.
                assertTrue(Backend.api("/${UserUtil.getUid()}/beforeVideo", "").isNotEmpty())  // in the OSS store
                // Two back presses leave the second step and then the first, returning to the
                // privacy settings.
                activity.onBackPressed()
                activity.onBackPressed()
                privacy = shown(activity, SettingsActivity.PrivacySettingsFragment::class.java)
                // The summary switches to the recorded text once the privacy page reloads its
                // state.
                waitUntil("the video there") { privacy.findPreference<androidx.preference.Preference>("before_video")!!.summary == "已录制" }
            }
        }
    }

    /**
     * U9: the certification centre from the Me tab (a woman's): real-person verification up to the face check, which this
     * device can't do (the app's error); goddess verification waits for it; from the web page's goddess link, the photo,
     * then WeChat and QQ set for the review, which the centre then shows.
     */
    @Test
    fun u9_certificationCentre() {
        // This user is the woman whose Me tab offers the certification centre tapped below.
        Backend.storedSession("13900000491", 2, "Prove9")
        onMeTab { main, me ->
            me.requireView().findViewById<View>(R.id.myAttention).performClick()  // "认证中心" on a woman's Me tab
            opened(main.get(), ProveActivity::class.java).use { screen ->
                val activity = screen.get()
                val centre = shown(activity, ProveCenterFragment::class.java)
                // Tapping goddess is only meaningful against the loaded status, so both conditions
                // must hold before the next click.
                waitUntil("my status") { centre.mViewModel?.userDetail?.value != null && centre.requireView().text(R.id.btnReal) == "真人认证" }  // the layout reads so before it
                centre.requireView().findViewById<View>(R.id.btnGoddess).performClick()
                // Without real-person verification the goddess button only toasts, and the centre
                // stays shown, so btnReal below is still on this view.
                assertEquals("你暂未通过真人认证，请先完成真人认证哟！", latestToastText())
                centre.requireView().findViewById<View>(R.id.btnReal).performClick()
                val step1 = shown(activity, RealProveStep1Fragment::class.java)
                // The picked photo is what lets btnNext move on to step 2.
                picked(step1)
                step1.requireView().findViewById<View>(R.id.btnNext).performClick()
                shown(activity, RealProveStep2Fragment::class.java)
                // The face step ends in the app's unsupported-device message; once it is
                // confirmed, step 1 is shown again.
                confirm(activity, "该手机暂不支持面容认证")
                shown(activity, RealProveStep1Fragment::class.java)
            }
            // Pausing and resuming brings the main screen back in front, which a fresh tap on the
            // Me tab needs (see U1).
            main.pause().resume()

            // fromWebPage goes through myAccount and hands the page the JSON tag; this tag,
            // spelled as it stands, opens ProveActivity at goddess step 1.
            fromWebPage(main, me, R.id.myAccount, """{"tag":"h52Goodess"}""", ProveActivity::class.java).use { screen ->
                val activity = screen.get()
                val step1 = shown(activity, GoddessProveStep1Fragment::class.java)
                picked(step1)
                step1.requireView().findViewById<View>(R.id.btnNext).performClick()
                val step2 = shown(activity, GoddessProveStep2Fragment::class.java)
                // A visible WeChat button means the review still needs contacts, so the dialog
                // below can be opened.
                waitUntil("WeChat and QQ asked for") { step2.requireView().findViewById<View>(R.id.btn_wx).visibility == View.VISIBLE }
                step2.requireView().findViewById<View>(R.id.btn_wx).performClick()
                // Idling attaches the SetMyWeChatQQDialog so that single() can find it.
                shadowOf(Looper.getMainLooper()).idle()
                step2.childFragmentManager.fragments.filterIsInstance<SetMyWeChatQQDialog>().single().requireView().run {
                    findViewById<EditText>(R.id.edit1).setText("prove9_wx")
                    findViewById<EditText>(R.id.edit2).setText("99999")
                    findViewById<View>(R.id.btnSend).performClick()
                }
                // The button is hidden once both the WeChat and QQ fields are saved.
                waitUntil("both set") { step2.requireView().findViewById<View>(R.id.btn_wx).visibility == View.GONE }
                // Two back presses leave step 2 and step 1 for the centre.
                activity.onBackPressed()
                activity.onBackPressed()
                val centre = shown(activity, ProveCenterFragment::class.java)
                waitUntil("under review") { centre.requireView().text(R.id.btnGoddess) == "女神认证(审核中)" }
            }
        }
        // After the screens have closed, the server's member info must carry the WeChat id typed
        // in the dialog, so the value was saved and not only shown.
        assertTrue("\"my_wechat\":\"prove9_wx\"" in Backend.api("/v1/member/infouser", "access-token=${UserUtil.getToken()}"))
    }
}
