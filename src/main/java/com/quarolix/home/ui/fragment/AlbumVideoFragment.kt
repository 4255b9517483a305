/*
 * Shows one video from a Photo passed in the fragment arguments, and picks the screen from the
 * photo's status. Status 1 sets up the player and plays it on resume. Status 2 inflates a paywall
 * stub that either opens the VIP dialog or calls buyPhoto; if that call fails with code 119, it
 * retries with a pay password from PaySafetyUtils. Status 3 inflates another stub and asks
 * authPhoto for permission before playing, then switches to the fired look when playback finishes
 * or pauses. The photo field and its mutable status are the shared state, and each view is looked
 * up again through requireView on every access.
 */
package com.quarolix.home.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.VipDialog
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.home.R
import com.quarolix.home.ui.player.PhotoVideoJzvdStd
import com.quarolix.home.viewmodel.activity.LookPhotoViewModel

/**
 * The base MvvmFragment supplies mViewModel, mActivity and the loading helpers, and it calls
 * initEvent once the view exists; all of these methods need a created view because requireView
 * throws otherwise.
 */
class AlbumVideoFragment : MvvmFragment<LookPhotoViewModel>() {

    /**
     * Stored only so it can be handed to VipDialog.newInstance when the VIP button is tapped.
     */
    private var listener: ((position: Int) -> Unit)? = null
    /**
     * Keeps the inflated status-2 stub so the purchase success callbacks can hide it.
     */
    private var photoRedLayout: View? = null
    var photo: Photo? = null
        set(value) {
            // The view is only rebuilt when a photo was already held and a money view is present,
            // so the first assignment in initEvent skips this block and the branches there build
            // the UI instead.
            if (photo != null && null != requireView().findViewById<TextView>(R.id.money)) {
                if (value?.status == 2) {
                    // When is_red() is 1, status is simply promoted to 1 and no paywall text is
                    // set.
                    if (value.is_red() == 1) {
                        value.status = 1
                    } else {
                        // money is compared as a string: "0" turns the button into a VIP prompt,
                        // while any other value such as "5" shows "5 " followed by the coin image
                        // at 30sp.
                        if (value.money == "0") {
                            requireView().findViewById<TextView>(R.id.money).text = "开通VIP才能查看！"
                            requireView().findViewById<TextView>(R.id.money).textSize = 14f
                            requireView().findViewById<MaterialButton>(R.id.btnSend).text = "去开通"
                            requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                                val dialog = VipDialog.newInstance(listener = listener)
                                dialog.show(childFragmentManager)
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.money).textSize = 30f
                            SpanUtils.with(requireView().findViewById<TextView>(R.id.money))
                                .append("${value.money} ")
                                .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                .create()

                            requireView().findViewById<TextView>(R.id.tv_title).text = "发红包看视频"
                            requireView().findViewById<MaterialButton>(R.id.btnSend).text = "发红包"
                            requireView().findViewById<MaterialButton>(R.id.btnSend)
                                .setOnClickListener {
                                    showLoading()
                                    // The first attempt sends no password; only the 119 error path
                                    // below retries with one.
                                    mViewModel?.buyPhoto(
                                        value.id,
                                        callBack = CallBack.Builder<PaySure>(onSuccessVal = { it ->
                                            hideLoading()
                                            photoRedLayout?.visibility = View.GONE
                                            value.status = 1
                                            initVideo()
                                        }, onErrVal = {
                                            hideLoading()
                                            if (it?.code == 119) {
                                                // With no activity attached nothing is retried, and
                                                // the loading indicator has already been hidden.
                                                mActivity?.let { activity ->
                                                    PaySafetyUtils.safetyPay(
                                                        activity,
                                                        it.data,
                                                        "解锁视频",
                                                        mViewModel as SafetyVerifyViewModel?,
                                                        { payPassword ->
                                                            mViewModel?.buyPhoto(
                                                                value.id,
                                                                payPassword,
                                                                CallBack.Builder<PaySure>(
                                                                    onSuccessVal = {
                                                                        photoRedLayout?.visibility =
                                                                            View.GONE
                                                                        value.status = 1
                                                                        initVideo()
                                                                    })
                                                            )
                                                        }
                                                    )
                                                }
                                            }
                                        })
                                    )
                                }
                        }
                    }
                }
            }
            // The backing field is written last, so the photo != null check above still sees the
            // previous value.
            field = value
        }

    override fun getViewModelClass(): Class<LookPhotoViewModel> {
        return LookPhotoViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.home_item_look_video
    }

    /**
     * Reads the argument written by newInstance and then runs the status branches in order; a
     * status-2 photo promoted to 1 also falls into the status-1 check further down.
     */
    override fun initEvent() {
        photo = arguments?.getParcelable("photo")
        // Status 3 inflates the photoFire stub before any of its text views are used.
        if (photo?.status == 3) {
            //闪照视频
            requireView().findViewById<ViewStub>(R.id.photoFire).inflate()
            // An already fired photo goes straight to the fired look; otherwise the player is
            // prepared but playback waits for the play button.
            if (photo?.is_fire() == 1) {
                setPhotoFired()
            } else {
                initVideo()
                requireView().findViewById<TextView>(R.id.fireTv1).text = "闪照视频"
                requireView().findViewById<TextView>(R.id.fireTv2).text = "点击按钮播放"
                //调整标题距离
                requireView().findViewById<ImageView>(R.id.btnPlay).post {
                    requireView().findViewById<TextView>(R.id.fireTv1).apply {
                        val params: FrameLayout.LayoutParams =
                            layoutParams as FrameLayout.LayoutParams
                        params.topMargin =
                            params.topMargin + requireView().findViewById<ImageView>(R.id.btnPlay).height
                        this.layoutParams = params
                    }
                    requireView().findViewById<TextView>(R.id.fireTv2).apply {
                        val params: FrameLayout.LayoutParams =
                            layoutParams as FrameLayout.LayoutParams
                        params.topMargin =
                            params.topMargin + requireView().findViewById<ImageView>(R.id.btnPlay).height
                        this.layoutParams = params
                    }
                }
            }
        }

        // Trace: status 2 with is_red() 1 becomes status 1 here, so the status-1 check below calls
        // initVideo and no paywall is inflated.
        if (photo?.status == 2) {
            if (photo?.is_red() == 1) {
                photo?.status = 1
            } else {
                // Inflating the stub is what brings money, tv_title and btnSend into the view tree
                // before they are looked up.
                photoRedLayout = requireView().findViewById<ViewStub>(R.id.photoRed).inflate()
                if (photo?.money == "0") {
                    requireView().findViewById<TextView>(R.id.money).text = "开通VIP才能查看！"
                    requireView().findViewById<TextView>(R.id.money).textSize = 14f
                    requireView().findViewById<MaterialButton>(R.id.btnSend).text = "去开通"
                    requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                        val dialog = VipDialog.newInstance(listener = listener)
                        dialog.show(childFragmentManager)
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.money).textSize = 30f
                    SpanUtils.with(requireView().findViewById<TextView>(R.id.money))
                        .append("${photo?.money} ")
                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                        .create()

                    requireView().findViewById<TextView>(R.id.tv_title).text = "发红包看视频"
                    requireView().findViewById<MaterialButton>(R.id.btnSend).text = "发红包"
                    requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                        showLoading()
                        // On success the paywall is hidden, status becomes 1 and the player is set
                        // up, so later taps and onResume treat the video as playable.
                        mViewModel?.buyPhoto(
                            photo?.id,
                            callBack = CallBack.Builder<PaySure>(onSuccessVal = { it ->
                                hideLoading()

                                photoRedLayout?.visibility = View.GONE
                                photo?.status = 1
                                initVideo()
                            }, onErrVal = {
                                hideLoading()
                                if (it?.code == 119) {
                                    // A 119 error carries data for PaySafetyUtils.safetyPay; its
                                    // password callback repeats buyPhoto, and unlike the first
                                    // success path this retry also calls play().
                                    mActivity?.let { activity ->
                                        PaySafetyUtils.safetyPay(
                                            activity,
                                            it.data,
                                            "解锁视频",
                                            mViewModel as SafetyVerifyViewModel?,
                                            { payPassword ->
                                                mViewModel?.buyPhoto(
                                                    photo?.id,
                                                    payPassword,
                                                    CallBack.Builder<PaySure>(
                                                        onSuccessVal = {
                                                            photoRedLayout?.visibility =
                                                                View.GONE
                                                            photo?.status = 1
                                                            initVideo()
                                                            play()
                                                        })
                                                )
                                            }
                                        )
                                    }
                                }
                            })
                        )
                    }
                }
            }
        }


        // Status 1 prepares the player here, while actual playback starts in onResume or on a tap.
        if (photo?.status == 1) {
            initVideo()
        }

        // For status 3 each tap asks the server first; any other status plays directly.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            if (photo?.status == 3) {
                // isSelected marks that the user has pressed play, which the video click handler
                // in initVideo checks before resuming a status-3 video.
                requireView().findViewById<ImageView>(R.id.btnPlay).isSelected = true
                showLoading()
                mViewModel?.let { viewModel ->
                    viewModel.authPhoto(photo?.id, CallBack.Builder<String>(
                        onSuccessVal = {
                            hideLoading()
                            if (it == "200") {
                                requireView().findViewById<TextView>(R.id.fireTv1).visibility =
                                    View.INVISIBLE
                                requireView().findViewById<TextView>(R.id.fireTv2).visibility =
                                    View.INVISIBLE
                                play()
                            } else {
                                setPhotoFired()
                            }
                        },
                        onErrVal = {
                            hideLoading()
                        }
                    ))
                }
            } else {
                play()
            }
        }
    }

    /**
     * Must run before play(), because it binds the video source, loads the cover image and
     * installs the click and completion handlers.
     */
    private fun initVideo() {
        // photo_img is used as the video source and falls back to an empty string when it is
        // missing.
        requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).setUp(
            photo?.photo_img?.toString() ?: "", ""
        )

        //还原视频封面图
        if (photo?.status == 1) {
            GlideApp.with(requireView().findViewById<ImageView>(R.id.photoImg)).load(photo?.photo_img)
                .dontTransform().into(requireView().findViewById(R.id.photoImg))
        } else {
            GlideUtils.loadPhoto(
                requireView().findViewById<ImageView>(R.id.photoImg),
                photo?.photo_img,
                2
            )
        }
        //点击播放和暂停
        requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).setOnClickListener {
            // A tap while playing pauses and shows the play button; otherwise only status 1, or
            // status 3 after the play button was pressed and while is_fire() is not 1, restarts.
            val mediaInterface =
                requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).mediaInterface
            if (mediaInterface.isPlaying) {
                requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).mediaInterface.pause()
                requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
            } else {
                when (photo?.status) {
                    1 -> {
                        play()
                    }
                    3 -> {
                        if (requireView().findViewById<ImageView>(R.id.btnPlay).isSelected)
                            if (photo?.is_fire() != 1) {
                                play()
                            }
                    }
                }
            }
        }

        // When playback completes on a status-3 video, the fired look is shown and set_fire(1) is
        // written, so later taps no longer resume it; in every status, the cover and play button
        // come back.
        requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).completeListener = {
            if (photo?.status == 3) {
                setPhotoFired()
                photo?.set_fire(1)
            }
            requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the cover and play button first so the player surface is visible when startVideo
     * begins.
     */
    private fun play() {
        requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
        requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).startVideo()
    }

    /**
     * Only status-1 videos autoplay on resume; status 3 always needs the authorised button press.
     */
    override fun onResume() {
        super.onResume()
        if (photo?.status == 1) {
            play()
        }
    }

    /**
     * The play button is shown again by default, then hidden for status-3 videos that are fired or
     * become fired here.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        if (photo?.status == 3)
            // For a status-3 video, when the player's state equals 5 at pause time it is marked
            // fired, so the is_fire check that follows also keeps the play button hidden.
            if (requireView().findViewById<PhotoVideoJzvdStd>(R.id.photoVideo).state == 5) {
                setPhotoFired()
                photo?.set_fire(1)
                requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
            }
        if (photo?.status == 3)
            if (photo?.is_fire() == 1) {
                requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
            }
        // Releases the Jzvd players on every pause, which is why onResume must call play() again
        // instead of resuming.
        Jzvd.releaseAllVideos()
    }

    /**
     * Released again on destroy, covering a teardown path where onPause did not release them.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }

    /**
     * Loads the cover through GlideUtils.loadPhoto with mode 3 and leaves only fireTv1 and the
     * cover visible, so no play control remains.
     */
    private fun setPhotoFired() {
        GlideUtils.loadPhoto(
            requireView().findViewById<ImageView>(R.id.photoImg),
            photo?.photo_img,
            3
        )
        requireView().findViewById<TextView>(R.id.fireTv1).text = "视频已消失"
        requireView().findViewById<TextView>(R.id.fireTv2).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.fireTv1).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.VISIBLE
    }

    /**
     * Should be set before the VIP button is tapped; otherwise the dialog receives a null
     * listener.
     */
    fun setListener(listener: (position: Int) -> Unit) {
        this.listener = listener
    }

    companion object {
        /**
         * Stores the photo under the "photo" key that initEvent reads, and because it sits in
         * arguments it is restored when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(photo: Photo): AlbumVideoFragment {
            val fragment = AlbumVideoFragment()

            val bundle = Bundle()
            bundle.putParcelable("photo", photo)
            fragment.arguments = bundle

            return fragment
        }
    }


}
