/*
 * Shows one album photo in a zoomable PhotoView and applies the photo's access rules. Status 2
 * shows a blurred image under a red-packet panel until it is bought, or offers VIP when the price
 * is "0". Status 3 runs a one-time timed view and then blurs the photo again; any other status
 * loads the watermarked image. initEvent reads the Photo from the arguments and picks the branch,
 * and loadPhotoImg alone maps a status number to blur or watermark. Purchases and read
 * authorisation go through LookPhotoViewModel callbacks, and error code 119 passes through
 * PaySafetyUtils before one retry.
 */
package com.quarolix.home.ui.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Chronometer
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.photoview.PhotoView
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.oss.ImageService
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.VipDialog
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.home.R
import com.quarolix.home.viewmodel.activity.LookPhotoViewModel
import com.quarolix.home.widget.cirprogress.CircularProgressView
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Most view lookups go through requireView(), so the event and callback paths here expect the
 * fragment to still have a view when they run.
 */
class AlbumPhotoFragment : MvvmFragment<LookPhotoViewModel>() {

    // status: 1 = viewable, 2 = locked behind a red packet, 3 = burn after reading
    var photo: Photo? = null
        set(value) {
            // The panel is rebound only on a later assignment, because the field must already be
            // non-null, so the first assignment in initEvent skips it. It also needs the money
            // view to be findable and the new photo to have status 2; in every other case the
            // setter just stores the value.
            if (field != null && requireView().findViewById<TextView>(R.id.money) != null && value != null && value.status == 2) {
                if (value.is_red == 1) { //已领取过
                    // This only flips the new Photo object to viewable. The panel and image
                    // already on screen are left unchanged here.
                    value.status = 1
                } else {
                    // A price of exactly "0" means VIP is the only way in. Any other string,
                    // including an empty one, takes the paid red-packet path below.
                    if (value.money == "0") { //免费
                        requireView().findViewById<TextView>(R.id.money).text = "开通VIP才能查看！"
                        requireView().findViewById<TextView>(R.id.money).textSize = 14f
                        requireView().findViewById<MaterialButton>(R.id.btnSend).text = "去开通"
                        // The dialog gets whatever listener is set when the button is clicked, so
                        // setListener must run before then for the result to reach the caller.
                        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                            val dialog = VipDialog.newInstance(null, listener)
                            dialog.show(childFragmentManager)
                        }
                    } else {//需要解锁
                        // The panel shows the price at 30sp followed by a coin icon, built with
                        // SpanUtils. The VIP variant uses 14sp plain text instead.
                        requireView().findViewById<TextView>(R.id.money).textSize = 30f
                        SpanUtils.with(requireView().findViewById<TextView>(R.id.money))
                            .append("${value.money} ").appendImage(R.drawable.base_ic_x_coin_s, 2).create()
                        requireView().findViewById<TextView>(R.id.tv_title).text = "发红包看照片"
                        requireView().findViewById<MaterialButton>(R.id.btnSend).text = "发红包"
                        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                            showLoading()
                            // The callbacks capture the new photo value rather than the field, so
                            // a purchase always targets the photo this panel was built for.
                            mViewModel?.buyPhoto(value.id, null, CallBack.Builder({
                                hideLoading()
                                photoRedLayout?.visibility = View.GONE
                                loadPhotoImg(1, value.photo_img)
                            }, {
                                hideLoading()
                                // Code 119 starts the safety-payment flow with the error's data.
                                // The value it returns is passed back as the second argument of
                                // buyPhoto for a single retry, which uses only a success callback.
                                if (it?.code == 119) {
                                    mActivity?.apply {
                                        PaySafetyUtils.safetyPay(this, it.data, "解锁照片", mViewModel as SafetyVerifyViewModel?) {
                                            mViewModel?.buyPhoto(value.id, it, CallBack.Builder({
                                                photoRedLayout?.visibility = View.GONE
                                                loadPhotoImg(1, value.photo_img)
                                            }))
                                        }
                                    }
                                }
                            }))
                        }
                    }
                }
            }
            // The field is written last, so the checks above still see the previous value in
            // field.
            field = value
        }

    /**
     * 发红包
     */
    private var photoRedLayout: View? = null

    override fun getViewModelClass(): Class<LookPhotoViewModel> {
        return LookPhotoViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.home_item_look_photo
    }

    /**
     * This flag is held only on the instance; unlike photo, it is not written into the arguments
     * bundle. When true, the timed view starts as soon as initEvent runs instead of waiting for a
     * long press.
     */
    var _noLongClick: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(
            photo: Photo,
            _noLongClick: Boolean = false,
        ): AlbumPhotoFragment {
            return AlbumPhotoFragment().apply {
                // The photo is carried in the arguments as a Parcelable under "photo", and
                // initEvent reads it back with the same key.
                arguments = Bundle().apply {
                    putParcelable("photo", photo)
                }
                this._noLongClick = _noLongClick
            }

        }
    }


    override fun initEvent() {
        // This is false when the view model has no photoList value yet, so the user is then
        // treated as non-VIP.
        val vipFlag = mViewModel?.photoList?.value?.is_user_vip == 1

        // If no user row or sex is stored, the value falls back to 1. Only a stored sex of 2 sets
        // sex_me, which, like VIP, lengthens the countdown and hides the VIP prompt.
        val sex = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex
            ?: 1
        val sex_me = sex == 2

        // This assignment goes through the setter, but field is still null here, so no red-packet
        // binding happens at this point.
        photo = arguments?.getParcelable("photo")

        if (photo?.status == 3) {
            // The burn-after-reading stub is inflated only for status 3 photos.
            requireView().findViewById<ViewStub>(R.id.photoFire).inflate()
            if (photo?.is_fire == 1) {// 已经阅读状态
                setPhotoFired(vipFlag, sex_me)
            } else {
                // For a status 3 photo this loads the blurred version until the user triggers
                // viewing.
                loadPhotoImg(photo?.status, photo?.photo_img)
                // The lambda returns true so the long-press is consumed. It does nothing if the
                // photo is already marked read. An id of "0" starts the countdown locally without
                // a server call; any other id asks authPhoto first.
                val doPhotoLoking: () -> Boolean = {
                    if (photo?.is_fire == 1) {
                        // 已经阅读状态
                    } else if (photo?.id == "0") {
                        // Marking is_fire here makes later long presses fall into the no-op
                        // branch.
                        photo?.is_fire = 1
                        loadPhotoImg(1, photo?.photo_img)
                        // VIP users or sex 2 get 7 ticks, everyone else 3. For example, with 3 the
                        // progress max is set to 4 and the progress starts at 3.
                        var maxTime = if (vipFlag || sex_me) 7 else 3 //max show time
                        requireView().findViewById<CircularProgressView>(R.id.timer_progress).max = maxTime + 1
                        requireView().findViewById<CircularProgressView>(R.id.timer_progress).progress = maxTime
                        requireView().findViewById<Chronometer>(R.id.timer).stop()
                        // Each tick shrinks the chronometer from 3x to 1x scale over 990 ms, just
                        // under the chronometer's one-second tick, so the pop ends before the next
                        // number appears.
                        val valueAnimator = ValueAnimator.ofFloat(3F, 1F).apply {
                            addUpdateListener {
                                view?.findViewById<Chronometer?>(R.id.timer)?.apply {
                                    this.scaleX = it.animatedValue as Float
                                    this.scaleY = it.animatedValue as Float
                                }
                            }
                            duration = 990
                        }
                        requireView().findViewById<Chronometer>(R.id.timer).setOnChronometerTickListener {
                            // The post-decrement writes the old count to the progress bar. With
                            // maxTime 3: tick one shows progress 3 and text "2", tick two shows 2
                            // and "1", and tick three shows 1, reaches 0 and ends the view.
                            requireView().findViewById<CircularProgressView>(R.id.timer_progress).progress = maxTime--
                            if (maxTime <= 0) {
                                it.stop()
                                it.visibility = View.INVISIBLE
                                requireView().findViewById<CircularProgressView>(R.id.timer_progress).visibility = View.INVISIBLE
                                setPhotoFired(vipFlag, sex_me)
                                // Reloading with status 3 puts the blur back once time runs out.
                                loadPhotoImg(3, photo?.photo_img)
                            } else {
                                it.text = maxTime.toString()
                                valueAnimator.start()
                            }
                        }
                        valueAnimator.start()
                        requireView().findViewById<Chronometer>(R.id.timer).start()
                        requireView().findViewById<Chronometer>(R.id.timer).visibility = View.VISIBLE
                        requireView().findViewById<CircularProgressView>(R.id.timer_progress).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fireTv1).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.fireTv2).visibility = View.INVISIBLE
                        // This tells the hosting activity that the photo was read, through
                        // is_fire=1 with RESULT_OK.
                        mActivity?.apply {
                            val intent = Intent()
                            intent.putExtra("is_fire", 1)
                            setResult(Activity.RESULT_OK, intent)
                        }
                        // After a local read, the like list is refreshed for the photo's owner.
                        mViewModel?.getLikeListAsync(photo?.uid, null)
                    } else {
                        showLoading()
                        mViewModel?.authPhoto(photo?.id, object : CallBack<String>() {
                            override fun onSuccess(data: String) {
                                this@AlbumPhotoFragment.hideLoading()
                                // Only the exact string "200" allows viewing. Any other success
                                // payload goes straight to the already-read state without a
                                // countdown.
                                if (data == "200") {
                                    loadPhotoImg(1, photo?.photo_img)
                                    // This repeats the countdown from the id "0" branch tick for
                                    // tick: the same 7 or 3 limit, the same progress arithmetic
                                    // and the same rescaling animation.
                                    var maxTime = if (vipFlag || sex_me) 7 else 3 //max show time
                                    requireView().findViewById<CircularProgressView>(R.id.timer_progress).max = maxTime + 1
                                    requireView().findViewById<CircularProgressView>(R.id.timer_progress).progress = maxTime
                                    requireView().findViewById<Chronometer>(R.id.timer).stop()
                                    val valueAnimator = ValueAnimator.ofFloat(3F, 1F).apply {
                                        addUpdateListener { animator ->
                                            view?.findViewById<Chronometer?>(R.id.timer)?.apply {
                                                this.scaleX = animator.animatedValue as Float
                                                this.scaleY = animator.animatedValue as Float
                                            }
                                        }
                                        duration = 990
                                    }
                                    requireView().findViewById<Chronometer>(R.id.timer).setOnChronometerTickListener {
                                        requireView().findViewById<CircularProgressView>(R.id.timer_progress).progress = maxTime--
                                        if (maxTime <= 0) {
                                            it.stop()
                                            it.visibility = View.INVISIBLE
                                            requireView().findViewById<CircularProgressView>(R.id.timer_progress).visibility = View.INVISIBLE
                                            setPhotoFired(vipFlag, sex_me)
                                            loadPhotoImg(3, photo?.photo_img)
                                        } else {
                                            it.text = maxTime.toString()
                                            valueAnimator.start()
                                        }
                                    }
                                    valueAnimator.start()
                                    requireView().findViewById<Chronometer>(R.id.timer).start()
                                    requireView().findViewById<Chronometer>(R.id.timer).visibility = View.VISIBLE
                                    requireView().findViewById<CircularProgressView>(R.id.timer_progress).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.fireTv1).visibility = View.INVISIBLE
                                    requireView().findViewById<TextView>(R.id.fireTv2).visibility = View.INVISIBLE
                                } else {
                                    setPhotoFired(vipFlag, sex_me)
                                }
                            }
                        })
                    }
                    true
                }

                // read mode
                requireView().findViewById<PhotoView>(R.id.photoImg)?.setOnLongClickListener { doPhotoLoking() }
                // The long-press listener is still attached, but because is_fire may stay unset on
                // the server path, a later press can trigger another pass.
                if (_noLongClick) {
                    doPhotoLoking()
                }
            }
        } else {
            if (photo?.status == 2) {
                // An already-paid red packet loads the watermarked image with no panel.
                if (photo?.is_red == 1) {
                    loadPhotoImg(1, photo?.photo_img)
                } else {
                    loadPhotoImg(2, photo?.photo_img)
                    /**
                     * 加载红包背景
                     */
                    photoRedLayout = requireView().findViewById<ViewStub>(R.id.photoRed).inflate()
                    if (photo?.money == "0") { //免费
                        requireView().findViewById<TextView>(R.id.money).text = "开通VIP才能查看！"
                        requireView().findViewById<TextView>(R.id.money).textSize = 14f
                        requireView().findViewById<MaterialButton>(R.id.btnSend).text = "去开通"
                        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                            val dialog = VipDialog.newInstance(null, listener)
                            dialog.show(childFragmentManager)
                        }
                    } else { //需要解锁
                        requireView().findViewById<TextView>(R.id.money).textSize = 30f
                        SpanUtils.with(requireView().findViewById<TextView>(R.id.money))
                            .append("${photo?.money} ").appendImage(R.drawable.base_ic_x_coin_s, 2).create()
                        requireView().findViewById<TextView>(R.id.tv_title).text = "发红包看照片"
                        requireView().findViewById<MaterialButton>(R.id.btnSend).text = "发红包"
                        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
                            showLoading()
                            // Unlike the setter, these callbacks read the photo field when they
                            // fire, so they follow any later reassignment of photo.
                            mViewModel?.buyPhoto(photo?.id, null, CallBack.Builder({
                                hideLoading()
                                photoRedLayout?.visibility = View.GONE
                                loadPhotoImg(1, photo?.photo_img)
                            }, {
                                hideLoading()
                                if (it?.code == 119) {
                                    mActivity?.apply {
                                        PaySafetyUtils.safetyPay(this, it.data, "解锁照片", mViewModel as SafetyVerifyViewModel?) {
                                            mViewModel?.buyPhoto(photo?.id, it, CallBack.Builder({
                                                photoRedLayout?.visibility = View.GONE
                                                loadPhotoImg(1, photo?.photo_img)
                                            }))
                                        }
                                    }
                                }
                            }))
                        }
                    }
                }
            } else {
                // Status 1, null and any unknown status all load the watermarked image.
                loadPhotoImg(1, photo?.photo_img)
            }
        }
    }

    /**
     * This is the callback handed to VipDialog; it is null until setListener is called.
     */
    private var listener: ((Int) -> Unit)? = null

    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Statuses 2 and 3 get CenterInside plus BlurTransformation(25, 5); every other value gets
     * CenterInside alone. Only status 1 routes the path through ImageService.imageWatermark; other
     * statuses load the path as given.
     */
    private fun loadPhotoImg(status: Int?, path: Any?) {
        val ot: Transformation<Bitmap> = if (status == 2 || status == 3) {
            // In the blurred case, the same image is also preloaded with CenterInside only,
            // alongside the main request.
            GlideApp.with(requireView().findViewById<PhotoView>(R.id.photoImg))
                .load(if (status == 1) ImageService.imageWatermark(path.toString())
                else path)
                .apply(bitmapTransform(CenterInside())).thumbnail(0.1f)
                .error(R.drawable.no_img).placeholder(R.drawable.place_img)
                .preload()
            MultiTransformation(
                CenterInside(),
                BlurTransformation(25, 5)
            )
        } else {
            CenterInside()
        }
        // Both branches share a 0.1 thumbnail, the same placeholder and the same error drawable,
        // so only the transformation and the watermarking differ.
        GlideApp.with(requireView().findViewById<PhotoView>(R.id.photoImg))
            .load(if (status == 1) ImageService.imageWatermark(path.toString())
            else path)
            .apply(bitmapTransform(ot)).thumbnail(0.1f)
            .error(R.drawable.no_img).placeholder(R.drawable.place_img)
            .into(requireView().findViewById<PhotoView>(R.id.photoImg))
    }

    private fun setPhotoFired(vip: Boolean, girl: Boolean) {
        // Reloading with the photo's own status blurs it again for status 3, which is why this
        // runs both at first display and when the countdown ends.
        loadPhotoImg(photo?.status, photo?.photo_img)
        requireView().findViewById<TextView>(R.id.fireTv1).text = "照片已查看"
        // The VIP hint and the button that opens HtmlActivity appear only when the user is neither
        // VIP nor sex 2; otherwise the second line is hidden.
        if (!vip && !girl) {
            requireView().findViewById<TextView>(R.id.fireTv2).text = "（会员可延长查看时间达6秒）"
            requireView().findViewById<TextView>(R.id.fireTv2).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btnVip).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btnVip).setOnClickListener {
                HtmlActivity.start(it.context, true)
            }
        } else {
            requireView().findViewById<TextView>(R.id.fireTv2).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.fireTv1).visibility = View.VISIBLE
    }
}
