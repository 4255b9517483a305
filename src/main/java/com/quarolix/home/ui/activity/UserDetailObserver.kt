/*
 * Fills the user detail screen each time a UserDetail reaches this Observer, working directly on
 * the views and helper methods of the owning UserDetailActivity. Every delivery first hides
 * loading and ends a running pull-to-refresh. A null detail then hides the content and shows
 * tv_seal. A non-null one shows the content, stores the detail on the activity, fills name, price,
 * follow state, badges and sign text, and then lets is_applys choose between the full profile and
 * a lock layout kept in a ViewStub behind the activity's isInflate flag. A count-detail request
 * and a delayed chat hint run alongside.
 */
package com.quarolix.home.ui.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.UserUtil
import com.quarolix.home.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlin.jvm.internal.Ref

/**
 * The observer itself is passed as this to LookUnlockDialogShower, DrawableOrderTarget and
 * AlbumRequestClickListener, and userType is the badge image set in the user-type branch below.
 */
class UserDetailObserver(val activity: UserDetailActivity, private val userType: ImageView) : Observer<UserDetail> {
    override fun onChanged(userDetail: UserDetail?) {
        activity.hideLoading()
        // finishRefresh is called only while a refresh is running, so a delivery that did not come
        // from pull-to-refresh leaves the layout as it is.
        if (activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        if (userDetail != null) {
            // remaining_num is compared as text, so only the exact string "3" starts the extra
            // request. The id is copied to a local first so that the callback compares the
            // response with this delivery's user.
            if (userDetail.remaining_num == "3") {
                val idNo = userDetail.id_no
                // A response with a different id_no is ignored. A match hides btnAct and passes
                // the response to LookUnlockDialogShower, together with the activity's uid wrapped
                // in an ObjectRef holder.
                activity.mViewModel.getUserCountDetail("3", CallBack.Builder({ countDetail ->
                    if (idNo == countDetail.id_no) {
                        activity.findViewById<MaterialButton>(R.id.btnAct).visibility = View.GONE
                        LookUnlockDialogShower(this, Ref.ObjectRef<String>().apply { element = activity.uid }).invoke(countDetail)
                    }
                }))
            }
            // These four containers are the same ones the null branch hides, and tv_seal is
            // handled the other way round.
            activity.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.bottom_view).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.price_layout).visibility = View.VISIBLE
            activity.findViewById<FrameLayout>(R.id.ani_layout).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_seal).visibility = View.GONE
            // The detail is stored on the activity before setInfo and the other activity helpers
            // below run.
            activity.userDetail = userDetail
            // The head image comes from UserUtil's uid-based value, with header_version passed
            // along to GlideUtils.loadImg.
            GlideUtils.loadImg(activity.findViewById(R.id.head), UserUtil.getHeader(activity.uid), userDetail.header_version)
            activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = userDetail.nickname
            // The title reads nickname, two spaces, then "ID：" plus id_no. The colour and the 15dp
            // font size come after the last append, so SpanUtils applies them to the ID part.
            SpanUtils.with(activity.findViewById(R.id.titleTv))
                    .append(userDetail.nickname)
                    .append("  ")
                    .append("ID：" + userDetail.id_no)
                    .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black1))
                    .setFontSize(15, true)
                    .create()
            // The price shows only for a non-null, non-zero value, so 30 yields "30金币/分钟". A null
            // or 0 leaves the view INVISIBLE and keeps its space.
            if (userDetail.video_money != null && userDetail.video_money?.toInt() != 0) {
                activity.findViewById<TextView>(R.id.tv_video_money).text = "${userDetail.video_money}" + "金币/分钟"
                activity.findViewById<TextView>(R.id.tv_video_money).visibility = View.VISIBLE
            } else {
                activity.findViewById<TextView>(R.id.tv_video_money).visibility = View.INVISIBLE
            }
            // is_focus 1 selects btnAttention and gives it the followed text, and any other value
            // clears the selection and shows the follow text.
            if (userDetail.is_focus == 1) {
                activity.findViewById<TextView>(R.id.btnAttention).text = "已关注"
                activity.findViewById<TextView>(R.id.btnAttention).isSelected = true
            } else {
                activity.findViewById<TextView>(R.id.btnAttention).text = "关注Ta"
                activity.findViewById<TextView>(R.id.btnAttention).isSelected = false
            }
            // The real-person badge and its label appear only when sex is not 1, and both the
            // badge's selected state and the label text follow is_real.
            activity.findViewById<View>(R.id.btnReal).isSelected = userDetail.is_real == 1
            activity.findViewById<TextView>(R.id.realLabel).text = if (userDetail.is_real == 1) "她已通过真人面容认证" else "她还没有进行真人认证，可能存在风险！"
            activity.findViewById<View>(R.id.btnReal).visibility = if (userDetail.sex != 1) View.VISIBLE else View.GONE
            activity.findViewById<TextView>(R.id.realLabel).visibility = if (userDetail.sex != 1) View.VISIBLE else View.GONE
            // The goddess badge and its label appear only when goddess_real is 1, and the badge's
            // selected state follows the same flag.
            activity.findViewById<View>(R.id.btnGoddess).visibility = if (userDetail.goddess_real == 1) View.VISIBLE else View.GONE
            activity.findViewById<View>(R.id.btnGoddess).isSelected = userDetail.goddess_real == 1
            activity.findViewById<TextView>(R.id.goddessLabel).visibility = if (userDetail.goddess_real == 1) View.VISIBLE else View.GONE
            activity.findViewById<View>(R.id.line1).visibility = if (userDetail.sex != 1) View.VISIBLE else View.GONE
            // Order matters here: user_type 2 is checked before vip_level, so such a user never
            // gets the vip badge. In that branch the server_level image is set, with anything
            // outside 1 to 3 falling back to the first one, but the view stays GONE.
            when {
                userDetail.user_type == 2 -> {
                    userType.visibility = View.GONE
                    userType.setImageResource(when (userDetail.server_level) {
                        1 -> R.drawable.user_type2_1
                        2 -> R.drawable.user_type2_2
                        3 -> R.drawable.user_type2_3
                        else -> R.drawable.user_type2_1
                    })
                }
                userDetail.vip_level > 0 -> {
                    userType.visibility = View.VISIBLE
                    userType.setImageResource(R.drawable.user_type1)
                }
                else -> userType.visibility = View.GONE
            }
            // sex 1 hides both btnOrder and btnAttention, which matches the real-person badge
            // being hidden above.
            if (userDetail.sex == 1) {
                activity.findViewById<TextView>(R.id.btnOrder).visibility = View.GONE
                activity.findViewById<TextView>(R.id.btnAttention).visibility = View.GONE
            } else {
                activity.findViewById<TextView>(R.id.btnOrder).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.btnAttention).visibility = View.VISIBLE
            }
            activity.setInfo(userDetail)
            activity.findViewById<TextView>(R.id.signTV).text = userDetail.user_info
            // is_applys decides how much of the profile is visible and whether the lock view is shown
            when (userDetail.is_applys) {
                // Full profile. The lock layout is hidden only if it was inflated earlier, then
                // the order field, photos, flags, evaluations and setWeChatUi are filled. An
                // is_applys value other than 0, 1 or 2 runs none of these branches.
                0 -> {
                    if (activity.isInflate) {
                        activity.userLockLayout?.visibility = View.GONE
                    }
                    activity.findViewById<androidx.constraintlayout.widget.Group>(R.id.lockGroup).visibility = View.VISIBLE
                    // A str_val starting with "http" is loaded as a 70 px image into a
                    // DrawableOrderTarget, centre-cropped with 5dp rounded corners. Any other
                    // non-empty text is shown as it is, and an empty value hides the order view.
                    if (!TextUtils.isEmpty(userDetail.str_val)) {
                        if (userDetail.str_val.startsWith("http")) {
                            GlideApp.with(activity.findViewById<TextView>(R.id.order)).asDrawable().load(userDetail.str_val)
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),
                                            RoundedCornersTransformation(SizeUtils.dp2px(5f), 0,
                                                    RoundedCornersTransformation.CornerType.ALL))))
                                    .override(70)
                                    .into(DrawableOrderTarget(this))
                        } else {
                            activity.findViewById<TextView>(R.id.order).text = userDetail.str_val
                            activity.findViewById<TextView>(R.id.order).visibility = View.VISIBLE
                        }
                    } else {
                        activity.findViewById<TextView>(R.id.order).visibility = View.GONE
                    }
                    // A null uid is passed on as an empty string.
                    activity.setPhoto(userDetail.sex, userDetail.photo_num, userDetail.photo_val, activity.uid
                            ?: "")
                    activity.setFlag(userDetail)
                    activity.setEva(userDetail.comment_val)
                    activity.setWeChatUi(userDetail)
                }
                1 -> {
                    activity.findViewById<androidx.constraintlayout.widget.Group>(R.id.lockGroup).visibility = View.VISIBLE
                    // A ViewStub leaves the hierarchy once it is inflated, so finding and
                    // inflating it again would fail. isInflate limits later deliveries to showing
                    // the existing layout.
                    if (!activity.isInflate) {
                        activity.userLockLayout = activity.findViewById<ViewStub>(R.id.photoLim).inflate()
                        // The unlock listener is attached only on first inflation.
                        activity.findViewById<MaterialButton>(R.id.btnUnlock).setOnClickListener(AlbumRequestClickListener(this))
                    } else {
                        activity.userLockLayout?.visibility = View.VISIBLE
                    }
                    // photo_lock 2 hides the unlock button and shows the request-sent text, and
                    // any other value shows the button with the restriction text. The safe calls
                    // skip views that are not present.
                    if (userDetail.photo_lock == 2) {
                        activity.findViewById<MaterialButton>(R.id.btnUnlock)?.visibility = View.GONE
                        activity.findViewById<TextView>(R.id.tv_lock)?.text = "申请已发送，待对方确认后即可查看相册"
                    } else {
                        activity.findViewById<MaterialButton>(R.id.btnUnlock)?.visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_lock)?.text = "她设置了限制，查看相册需要请求她的同意"
                    }
                    activity.setFlag(userDetail)
                    activity.setEva(userDetail.comment_val)
                    activity.setWeChatUi(userDetail)
                }
                2 -> {
                    // Everything behind the lock is hidden, btnLookWx included, and none of the
                    // set helpers run. tv_lock gets its text only when the stub is first inflated.
                    activity.findViewById<androidx.constraintlayout.widget.Group>(R.id.lockGroup).visibility = View.GONE
                    activity.findViewById<MaterialButton>(R.id.btnLookWx).visibility = View.GONE
                    if (!activity.isInflate) {
                        activity.userLockLayout = activity.findViewById<ViewStub>(R.id.photoLim).inflate()
                        activity.findViewById<TextView>(R.id.tv_lock).text = "对方设置了限制，查看资料需要请求对方的同意"
                        activity.findViewById<MaterialButton>(R.id.btnUnlock).setOnClickListener(AlbumRequestClickListener(this))
                    } else {
                        activity.userLockLayout?.visibility = View.VISIBLE
                    }
                }
            }
            // Show the chat hint once, shortly after the details are displayed
            activity.findViewById<TextView>(R.id.btnChat).postDelayed({
                // btnChat's isSelected works as a shown flag: the hint runs only while it is
                // unset, and it is set right after, so later deliveries skip the hint.
                if (!activity.findViewById<TextView>(R.id.btnChat).isSelected) {
                    activity.showGlideView(activity.findViewById(R.id.btnChat))
                }
                activity.findViewById<TextView>(R.id.btnChat).isSelected = true
            }, 500)
        } else {
            // The head falls back to a bundled default icon, and INVISIBLE keeps the space of the
            // hidden containers.
            activity.findViewById<ImageView>(R.id.head).setImageResource(R.drawable.home_personal_informationl_icon_morentouxiang)
            activity.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.INVISIBLE
            activity.findViewById<LinearLayout>(R.id.bottom_view).visibility = View.INVISIBLE
            activity.findViewById<ConstraintLayout>(R.id.price_layout).visibility = View.INVISIBLE
            activity.findViewById<FrameLayout>(R.id.ani_layout).visibility = View.INVISIBLE
            activity.findViewById<TextView>(R.id.tv_seal).visibility = View.VISIBLE
        }
    }

}
