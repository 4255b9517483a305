/*
 * Shows one album photo and lets the owner set its status and, for userType 2, its price.
 * initEvent reads the Photo from the arguments, loads its image with Glide, and asks
 * AlbumViewModel for the SocialPhotoBean that holds the current price. Both checkboxes send a
 * status string through setStatus. On success the tapped box follows the returned status and the
 * other box is cleared; on failure the tapped box is flipped back. The price button opens
 * UserSetSocialDialog, and the amount chosen there goes to updateCallBack, which saves it and
 * refreshes the label and the cached bean.
 */
package com.quarolix.user.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.SnackbarUtils
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.photoview.PhotoView
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.oss.ImageService
import com.quarolix.user.R
import com.quarolix.user.ui.dialog.UserSetSocialDialog
import com.quarolix.user.viewmodel.fragment.AlbumViewModel

class AlbumPhotoFragment : MvvmFragment<AlbumViewModel>() {

    var photo: Photo? = null
        private set
    private var socialPhotoBean: SocialPhotoBean? = null
    /**
     * Defaults to 1 and is replaced by the host activity's "userType" extra; only the value 2
     * shows the red checkbox and the price controls.
     */
    private var userType = 1
    companion object {

        @JvmStatic
        fun newInstance(photo: Photo) =
            AlbumPhotoFragment().apply {
                arguments = Bundle().apply {
                    // The key "photo" must match the one read back in initEvent.
                    putParcelable("photo", photo)
                }
            }
    }

    override fun getViewModelClass(): Class<AlbumViewModel> {
        return AlbumViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_item_album_photo
    }

    override fun initEvent() {
        mViewModel?.getSocialAndPhotoMoney(CallBack
            .Builder<SocialPhotoBean>({
                socialPhotoBean = it
                // Arrives asynchronously; for example, a photo_money of 30 shows as "30金币".
                requireView().findViewById<TextView>(R.id.photoMoney).text = "${socialPhotoBean?.photo_money}金币"
            }))
        // Is null when no arguments were set, in which case loadPhotoImg receives an empty string.
        photo = arguments?.getParcelable("photo") ?: null
        loadPhotoImg(photo?.photo_img?.toString()?:"")
        userType = mActivity?.intent?.getIntExtra("userType", userType) ?: 1
        // Status 3 checks the fire box and status 2 the red box; any other value leaves both
        // unchecked.
        requireView().findViewById<CheckBox>(R.id.setFire).isChecked = photo?.status == 3
        if (userType == 2) {
            requireView().findViewById<CheckBox>(R.id.setRed).visibility = View.VISIBLE
            requireView().findViewById<CheckBox>(R.id.setRed).isChecked = photo?.status == 2
            requireView().findViewById<CheckBox>(R.id.setRed).setOnClickListener {
                showLoading()
                // The click has already toggled the box, so isChecked is its new state: checked
                // sends "2" and unchecked sends "1".
                mViewModel?.setStatus(
                    photo?.id,
                    if (requireView().findViewById<CheckBox>(R.id.setRed).isChecked) "2" else "1",
                    CallBack.Builder(
                        { status ->
                            hideLoading()
                            // Afterwards at most one box is checked, because a success on one box
                            // always clears the other.
                            requireView().findViewById<CheckBox>(R.id.setRed).isChecked =
                                status == 2
                            requireView().findViewById<CheckBox>(R.id.setFire).isChecked = false
                        },
                        { bean ->
                            hideLoading()
                            // Reverts the toggle made by the click, so the box again shows the
                            // last confirmed state.
                            requireView().findViewById<CheckBox>(R.id.setRed).isChecked =
                                !requireView().findViewById<CheckBox>(R.id.setRed).isChecked
                        }
                    )
                )
            }
        } else {
            // For any other user type only the fire checkbox stays visible.
            requireView().findViewById<CheckBox>(R.id.setRed).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.photoMoney).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.photoMoney1).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.photoMoney2).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.btnUpdateMoney).visibility = View.GONE
        }
        requireView().findViewById<CheckBox>(R.id.setFire).setOnClickListener {
            showLoading()
            // Works like the red box but sends "3" when checked.
            mViewModel?.setStatus(
                photo?.id,
                if (requireView().findViewById<CheckBox>(R.id.setFire).isChecked) "3" else
                    "1",
                CallBack.Builder(
                    { status ->
                        hideLoading()
                        requireView().findViewById<CheckBox>(R.id.setFire).isChecked =
                            status == 3
                        requireView().findViewById<CheckBox>(R.id.setRed).isChecked = false
                    },
                    { bean ->
                        hideLoading()
                        requireView().findViewById<CheckBox>(R.id.setFire).isChecked =
                            !requireView().findViewById<CheckBox>(R.id.setFire).isChecked
                    }
                )
            )
        }
        requireView().findViewById<MaterialButton>(R.id.btnUpdateMoney).setOnClickListener {
            // Does nothing until getSocialAndPhotoMoney has filled socialPhotoBean.
            socialPhotoBean?.apply {
                UserSetSocialDialog.newInstancePhoto(photo_money, photo_money_list)
                    .setOnCallbackListener { updateCallBack(it) }
                    .show(childFragmentManager)
            }
        }
    }

    fun updateCallBack(money: Int) {
        mViewModel?.updateSocialAndPhotoMoney(money.toString(), CallBack
            .Builder<String>({ it2 ->
                SnackbarUtils.dismiss()
                // Only the reply "1" counts as success; any other reply shows the failure toast
                // and leaves the label and bean unchanged.
                if (it2 == "1") {
                    requireView().findViewById<TextView>(R.id.photoMoney).text =
                        "${money}金币"
                    // Keeps the cached bean in step, so the next dialog opens with the saved
                    // amount.
                    socialPhotoBean?.photo_money = money
                    ToastUtil.toastShortMessage("修改成功")
                } else {
                    ToastUtil.toastShortMessage("修改失败")
                }
            }))
    }

    fun loadPhotoImg(url: String) {
        // Writes the URL back so that photo matches what is shown.
        photo?.photo_img = url
        // CenterInside fits the whole image without cropping, and thumbnail(0.1f) first shows a
        // preview at a tenth of full size. place_img shows while loading and no_img on any load
        // error, including an empty URL.
        GlideApp.with(requireView().findViewById<PhotoView>(R.id.photoImg))
            .load(ImageService.imageWatermark(url))
            .apply(RequestOptions.bitmapTransform(CenterInside()))
            .thumbnail(0.1f)
            .error(R.drawable.no_img)
            .placeholder(R.drawable.place_img)
            .into(requireView().findViewById<PhotoView>(R.id.photoImg))
    }


}
