/*
 * Plays one album video from a `Photo` argument in a Jzvd player and lets the user mark that photo
 * with status 3 through `setFire` or status 2 through `setRed`, or reset it to 1 by unchecking.
 * `newInstance` stores the `Photo`, and `initEvent` reads it, sets up the player and poster, and
 * binds both toggles to `AlbumViewModel.setStatus`. The server's returned status decides the final
 * checked state, and a failed call undoes the click. Playback starts in `onResume` and every Jzvd
 * player is released in `onPause`.
 */
package com.quarolix.user.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.jzvd.Jzvd
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.base.utils.player.JZMediaExo
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.AlbumViewModel
import kotlinx.android.synthetic.main.user_item_album_video.*

class AlbumVideoFragment : MvvmFragment<AlbumViewModel>() {

    // Set once from the arguments in `initEvent`, so it is null until then and callers outside can
    // only read it.
    var photo: Photo? = null
        private set
    private var userType: Int = 1

    override fun getViewModelClass() = AlbumViewModel::class.java

    override fun getLayout() = R.layout.user_item_album_video

    override fun initEvent() {
        // Nothing below runs unless the arguments hold a `Photo` under "photo", as `newInstance`
        // stores it; otherwise the player and toggles stay unbound.
        arguments?.getParcelable<Photo>("photo")?.let {
            photo = it
            // `photo_img` serves as the video URL, with an empty title, screen mode 0 and the
            // `JZMediaExo` engine.
            videoPlayer.setUp(
                photo?.photo_img?.toString(),
                "",
                0,
                JZMediaExo::class.java
            )
            videoPlayer.posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The same `photo_img` is loaded as the poster with no Glide transform, so
            // `CENTER_INSIDE` shows it whole.
            GlideApp.with(videoPlayer.posterImageView).load(photo?.photo_img).dontTransform()
                .into(videoPlayer.posterImageView)
            videoPlayer.fullscreenButton.setOnClickListener {
                // Fullscreen opens `VideoPlayActivity` with the same URL, or an empty string when
                // it is null.
                VideoPlayActivity.start(it.context, photo?.photo_img?.toString() ?: "")
            }
            // Read from the host activity's intent, keeping the current value 1 when the extra is
            // absent and using 1 when there is no activity.
            userType = mActivity?.intent?.getIntExtra("userType", userType) ?: 1
            setFire.isChecked = photo?.status == 3
            if (userType == 2) {//userType为2时才显示setRed
                setRed.visibility = View.VISIBLE
                setRed.isChecked = photo?.status == 2
                // The click has already toggled the box, so `isChecked` is the wanted state:
                // checked sends "2" and unchecked sends "1".
                setRed.setOnClickListener {
                    showLoading()
                    mViewModel?.setStatus(photo?.id, if (setRed.isChecked) "2" else "1",
                        object : CallBack<Int>() {
                            override fun onSuccess(data: Int) {
                                hideLoading()
                                // The returned status wins, and the two marks exclusive: data 2
                                // leaves red on and fire off, while data 1 clears both.
                                setRed.isChecked = data == 2
                                setFire.isChecked = false
                            }

                            override fun onErr(errCode: Int, errorDesc: String) {
                                super.onErr(errCode, errorDesc)
                                hideLoading()
                                // Both error overloads undo the click's toggle so the box matches
                                // the unchanged server state.
                                setRed.isChecked = !setRed.isChecked
                            }

                            override fun onErr(errData: BaseBean<Int>) {
                                super.onErr(errData)
                                hideLoading()
                                setRed.isChecked = !setRed.isChecked
                            }

                        })
                }
            } else setRed.visibility = View.GONE
            setFire.setOnClickListener {
                showLoading()
                // Same flow as `setRed`: checked asks for "3" and unchecked for "1".
                mViewModel?.setStatus(photo?.id, if (setFire.isChecked) "3" else "1",
                    object : CallBack<Int>() {
                        override fun onSuccess(data: Int) {
                            hideLoading()
                            setFire.isChecked = data == 3
                            // `setRed` is cleared even when it is hidden.
                            setRed.isChecked = false
                        }

                        override fun onErr(errCode: Int, errorDesc: String) {
                            super.onErr(errCode, errorDesc)
                            hideLoading()
                            setFire.isChecked = !setFire.isChecked
                        }

                        override fun onErr(errData: BaseBean<Int>) {
                            super.onErr(errData)
                            hideLoading()
                            setFire.isChecked = !setFire.isChecked
                        }

                    })
            }
        }
    }


    private fun play() {
        videoPlayer?.startVideo()
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts on every resume, because `onPause` releases all players.
        play()
    }

    override fun onBackPressed(): Boolean {
        try {
            // Exceptions from `Jzvd.backPress` are caught, so back handling always reaches
            // `super`.
            return if (Jzvd.backPress()) super.onBackPressed()
            else super.onBackPressed()
        } catch (e: Exception) {
            return super.onBackPressed()
        } catch (e: Throwable) {
            return super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player, not just this fragment's one.
        Jzvd.releaseAllVideos()
    }

    companion object {
        @JvmStatic
        fun newInstance(photo: Photo): AlbumVideoFragment {
            // This is how the `Photo` that `initEvent` needs gets into the arguments.
            return AlbumVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("photo", photo)
                }
            }
        }
    }
}
