/*
 * Shows a centred dialog for one red bag, whose id is read from the "redId" argument that
 * newInstance stores. initEventAndData first registers an observer on the view model's redBagInfo
 * and then calls getRedInfoAsync, so the fetched info reaches the observer, which builds the whole
 * UI from it. Depending on the bag's status, the observer sends the user to GetRedBagActivity,
 * shows an open button, or shows the finished message. Grabbing goes through grabRedBag with a
 * CallBack: success opens the detail screen, and failure code 112 switches the UI to the finished
 * state. Status changes are posted on the LiveDataBus channel "redBadStatus" as
 * RedBagStatus(status, redId) so other observers can follow them.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.opensource.svgaplayer.SVGAImageView
import com.quarolix.base.R
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.bean.user.RedBagStatus
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.loadHead
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.activity.GetRedBagActivity
import com.quarolix.base.ui.vm.SendReadBagViewModel
import com.quarolix.base.utils.JumpUtil

/**
 * The type argument, together with getViewModelClass, is how the base class knows which view model
 * to supply as mViewModel.
 */
class GrabRedBagDialog : MvvmDialog<SendReadBagViewModel>() {

    init {
        setGravity(Gravity.CENTER).setMargin(25)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_grab_redbag
    }

    override fun initEventAndData() {
        // Every view!! here assumes the dialog's view already exists, and it throws if it does
        // not.
        view!!.findViewById<ImageView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // redId may be null if the dialog was built without newInstance, and it is passed on
        // unchanged to every call below.
        val redId = arguments?.getString("redId")
        view!!.findViewById<TextView>(R.id.tv_detail).setOnClickListener {
            GetRedBagActivity.start(mActivity, redId, null, null, "tv_detail")
        }
        // The observer is tied to the dialog's lifecycle. Each emission sets texts, visibility and
        // click listeners again, replacing the earlier listeners.
        mViewModel?.redBagInfo?.observe(this, Observer { info ->
            if (info.red_list?.status == 3) {
                LiveDataBus.get("redBadStatus", RedBagStatus::class.java).post(RedBagStatus(3, redId))
                GetRedBagActivity.start(mActivity, redId, info.red_list?.red_type)
                dismiss()
                return@Observer
            }
            view!!.findViewById<ImageView>(R.id.iv_head).loadHead(info.red_list?.uid, info.red_list?.header_version, isCircle = true)
            val userType: ImageView? = mView.findViewById(R.id.userType)
            val realityFlag: TextView? = mView.findViewById(R.id.realityFlag)
            val goddessFlag: TextView? = mView.findViewById(R.id.goddessFlag)
            // The branches are checked in order, so goddess_real wins over is_real, which wins
            // over is_vip. For example, goddess_real=1 with is_vip=1 shows only goddessFlag. If
            // none of them equals 1, the three views keep the visibility set in the layout.
            when {
                info.red_list?.goddess_real == 1 -> {
                    userType?.isVisible = false
                    realityFlag?.isVisible = false
                    goddessFlag?.isVisible = true
                    goddessFlag?.isSelected = true
                }
                info.red_list?.is_real == 1 -> {
                    userType?.isVisible = false
                    realityFlag?.isVisible = true
                    goddessFlag?.isVisible = false
                    realityFlag?.isSelected = true
                }
                info.red_list?.is_vip == 1 -> {
                    userType?.isVisible = true
                    userType?.setImageResource(R.drawable.user_type1)
                    realityFlag?.isVisible = false
                    goddessFlag?.isVisible = false
                }
            }

            view!!.findViewById<TextView>(R.id.name).text = info.red_list?.nickname
            // A red_status of 1 adds a start drawable to the name, and passing 0 clears any
            // drawable shown before.
            view!!.findViewById<TextView>(R.id.name).setCompoundDrawablesRelativeWithIntrinsicBounds(if (info.red_list?.red_status == 1) R.drawable.user_red_luck else 0, 0, 0, 0)
            // Only status 1 fills the wish text, shows btnOpen and attaches the grab handler.
            if (info.red_list?.status == 1) {
                view!!.findViewById<TextView>(R.id.tv_wish).text = info.red_list?.content
                if (info.red_list?.red_type == 2) {
                    view!!.findViewById<AppCompatEditText>(R.id.et_pwd).visibility = View.VISIBLE
                    // The current user's sex comes from userDao().one(). If that lookup yields
                    // null while the sender's sex is set, the two differ and the tip is shown.
                    val sex = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex
                    if (info.red_list?.sex != sex) {
                        view!!.findViewById<TextView>(R.id.tv_tips).text = "点击头像私聊获取口令"
                        view!!.findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                    }
                    // The hint falls back to the default prompt when com_prompt is null or empty.
                    view!!.findViewById<AppCompatEditText>(R.id.et_pwd).hint = if (info.red_list?.com_prompt.isNullOrEmpty()) "请输入口令" else info.red_list?.com_prompt
                } else {
                    // INVISIBLE, unlike GONE, keeps the space of these views in the layout.
                    view!!.findViewById<AppCompatEditText>(R.id.et_pwd).visibility = View.INVISIBLE
                    view!!.findViewById<TextView>(R.id.tv_tips).visibility = View.INVISIBLE
                }
                val btnOpen = view!!.findViewById<SVGAImageView>(R.id.btnOpen)
                btnOpen.isVisible = true
                btnOpen.setOnClickListener {
                    // A password red bag needs the password before it can be opened
                    if (info.red_list?.red_type == 2) {
                        if (view!!.findViewById<AppCompatEditText>(R.id.et_pwd).text.isNullOrEmpty()) {
                            ToastUtils.showShort("请输入口令！")
                            return@setOnClickListener
                        }
                    }
                    // The animation starts before the request, so it plays while the grab is in
                    // flight.
                    view!!.findViewById<SVGAImageView>(R.id.btnOpen).startAnimation()
                    // The password field's text is sent for every bag type. For bags that are not
                    // password bags, the field is hidden and usually empty.
                    mViewModel?.grabRedBag(redId, view!!.findViewById<AppCompatEditText>(R.id.et_pwd).text?.toString(), CallBack.Builder<RedBagInfo.Info>({ redInfo ->
                        val openView: SVGAImageView? = view!!.findViewById(R.id.btnOpen)
                        // Let the opening animation play before leaving
                        openView?.postDelayed({
                            GetRedBagActivity.start(mActivity, redId, 0, redInfo, "tv_detail")
                            dismiss()
                        }, 500L)
                        // The status is posted at once, while the screen change waits for the
                        // delayed callback.
                        LiveDataBus.get("redBadStatus", RedBagStatus::class.java).post(RedBagStatus(redInfo.status, redId))
                    }, { bean: BaseBean<RedBagInfo.Info>? ->
                        // 112: the red bag has already been handed out
                        if (bean != null && bean.code == 112) {
                            LiveDataBus.get("redBadStatus", RedBagStatus::class.java).post(RedBagStatus(2, redId))
                            view!!.findViewById<TextView>(R.id.tv_wish).text = "手慢了，红包派完了"
                            view!!.findViewById<AppCompatEditText>(R.id.et_pwd).visibility = View.INVISIBLE
                            view!!.findViewById<SVGAImageView>(R.id.btnOpen).visibility = View.GONE
                        }
                    }))
                }
            }
            // The head click repeats the sex lookup and refuses bags from a sender of the same
            // sex. Otherwise it opens the chat only when uid is not null, then closes the dialog.
            view!!.findViewById<ImageView>(R.id.iv_head).setOnClickListener {
                val sex = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex
                if (info.red_list?.sex == sex) {
                    ToastUtils.showShort("不可以查看同性的资料哦！")
                    return@setOnClickListener
                }
                info.red_list?.uid?.let { it1 ->
                    JumpUtil.jumpChatActivity(it1, info.red_list?.nickname)
                    dismiss()
                }
            }
            // Status 2 hides the password field and the open button, then posts status 2 for other
            // observers.
            if (info.red_list?.status == 2) {
                view!!.findViewById<TextView>(R.id.tv_wish).text = "手慢了，红包派完了"
                view!!.findViewById<AppCompatEditText>(R.id.et_pwd).visibility = View.INVISIBLE
                view!!.findViewById<SVGAImageView>(R.id.btnOpen).isVisible = false
                LiveDataBus.get("redBadStatus", RedBagStatus::class.java).post(RedBagStatus(2, redId))
            }
        })
        // This call starts the fetch whose result fires the observer above.
        mViewModel?.getRedInfoAsync(redId)
    }

    override fun getViewModelClass(): Class<SendReadBagViewModel> {
        return SendReadBagViewModel::class.java
    }

    companion object {
        @JvmStatic
        fun newInstance(redId: String): GrabRedBagDialog {
            val dialog = GrabRedBagDialog()
            val args = Bundle()
            args.putString("redId", redId)
            dialog.arguments = args
            return dialog
        }
    }
}
