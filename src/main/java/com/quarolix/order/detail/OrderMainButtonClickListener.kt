/*
 * Routes clicks on the order detail's main button by the button's visible text. Any label
 * containing "选择" opens ChoseQueenActivity. Other labels are matched exactly and lead to one
 * action each: accept, pay, sign in, chat, complete, evaluate, reorder or dial. Most network
 * branches show loading, call a view-model method and hide loading in both callbacks. Accept and
 * complete also set RESULT_OK and finish the activity on success. Clicks on views that are not
 * TextViews, and unmatched labels, do nothing.
 */
package com.quarolix.order.detail

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.order.dialog.OrderEvaluationDialog
import com.quarolix.order.list.ChoseQueenActivity
import com.quarolix.trtc.CallManager

/**
 * mySex is read only by the "聊天" branch: 1 chats with the first user in user_all, any other value
 * or null chats with the sender.
 */
class OrderMainButtonClickListener(val fragment: OrderDetailFragment, val mySex: Int?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Behaviour depends on the label text, so changing a button's text elsewhere changes or
        // disables what the click does.
        if (v is TextView) {
            // The contains check runs before the exact match, so any label containing "选择" always
            // opens the selection screen with the order id and pro_type.
            if (v.text.contains("选择")) {
                ChoseQueenActivity.start(v.context,fragment.orderInfo.id,fragment.orderInfo.pro_type)
            } else {
                when (v.text) {
                    "抢单" -> {
                        fragment.showLoading()
                        // "抢单" and "接单" run the same acceptOrderAsync request with identical
                        // callbacks.
                        fragment.mViewModel?.acceptOrderAsync(
                            fragment.orderInfo.id, CallBack.Builder<String>(
                                {
                                    fragment.hideLoading()
                                    fragment.mActivity?.apply {
                                        // RESULT_OK is returned to the starter of this activity
                                        // before it closes, and only after the server accepted the
                                        // order.
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                }, {
                                    // On failure only the loading indicator is removed; the page
                                    // and activity stay as they were.
                                    fragment.hideLoading()
                                }
                            )
                        )

                    }
                    "接单" -> {
                        fragment.showLoading()
                        fragment.mViewModel?.acceptOrderAsync(
                            fragment.orderInfo.id, CallBack.Builder<String>(
                                {
                                    fragment.hideLoading()
                                    fragment.mActivity?.apply {
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                }, {
                                    fragment.hideLoading()
                                }
                            )
                        )

                    }
                    "立即支付" -> {
                        fragment.showLoading()
                        fragment.mViewModel?.immediatelyAsync(fragment.orderInfo.id,
                            CallBack.Builder<PaySure>(
                                {
                                    fragment.hideLoading()
                                    // The PaySure returned by immediatelyAsync is handed to
                                    // fragment.sdk after loading is hidden.
                                    fragment.sdk(it)
                                }, {
                                    fragment.hideLoading()
                                }
                            )
                        )
                    }
                    "签到" -> {
                        // signOrder runs only once location permission is granted; the denial
                        // callback is empty, so a refusal does nothing.
                        PermissionHelper.requestLocation({
                            fragment.signOrder()
                        }, {

                        })

                    }
                    "联系他" -> {
                        // Chat opens only when the sender has a uid; the nickname may still be
                        // null.
                        if (fragment.orderInfo.sender?.uid != null) {
                            fragment.orderInfo.sender?.uid?.let { it1 ->
                                JumpUtil.jumpChatActivity(
                                    it1, fragment.orderInfo.sender?.nickname
                                )
                            }
                        }
                    }
                    "完成" -> {
                        // end_time is compared with System.currentTimeMillis, so it is treated as
                        // epoch milliseconds. If it is still ahead, the user must confirm with the
                        // "完成" button before the request is sent.
                        if (System.currentTimeMillis() < fragment.orderInfo.end_time) {
                            DialogUtil.showAlertDialog(fragment.mActivity, "提示", "约会尚未结束，确定要提前完成？", "完成", "取消",
                                listener = DialogInterface.OnClickListener { _, _ ->
                                    fragment.showLoading()
                                    fragment.mViewModel?.orderCompleteAsync(
                                        fragment.orderInfo.id, CallBack.Builder<Any>(
                                            {
                                                fragment.hideLoading()
                                                fragment.mActivity?.apply {
                                                    setResult(Activity.RESULT_OK)
                                                    finish()
                                                }
                                            }, {
                                                fragment.hideLoading()
                                            }
                                        )
                                    )
                                })
                        } else {
                            // Once the end time has passed, completion is sent at once with the
                            // same callbacks as the confirmed early path.
                            fragment.showLoading()
                            fragment.mViewModel?.orderCompleteAsync(
                                fragment.orderInfo.id, CallBack.Builder<Any>(
                                    {
                                        fragment.hideLoading()
                                        fragment. mActivity?.apply {
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    }, {
                                        fragment.hideLoading()
                                    }
                                )
                            )
                        }
                    }

                    "评价" -> {
                        // The evaluation dialog opens only when is_eva is 0, and its callback
                        // reloads the detail page.
                        if (fragment.orderInfo.is_eva == 0) {
                            OrderEvaluationDialog.newInstance(
                                fragment.orderInfo.id
                            ).setOnCallbackListener {
                                fragment.loadData()
                            }.show(fragment.childFragmentManager)
                        }
                    }
                    "再来一单" -> {

                        // For types 1 a target user is rebuilt from the first ordered user; other
                        // types reopen order creation with orderInfo unchanged.
                        if (fragment.orderInfo.types == 1) {

                            //用第一个下单对象的信息构造目标用户
                            val userInfo = fragment.orderInfo.user_all?.get(0) ?: return
                            val targetUser = UserDetail()
                            // Missing values fall back to defaults: uid to "", age to "16" and
                            // nickname to "".
                            targetUser.id = userInfo.uid ?: ""
                            targetUser.sex = userInfo.sex
                            targetUser.age = userInfo.age ?: "16"
                            targetUser.nickname = userInfo.nickname ?: ""

                            targetUser.weight = userInfo.weight
                            targetUser.height = userInfo.height
                            targetUser.server_level = userInfo.server_level


                            // The rebuilt user is stored on orderInfo, so both the dialog text
                            // below and jumpCreateOrderDetailActivity see it.
                            fragment.orderInfo.targetUser = targetUser

                            //约陪阁内容为视频服务时，询问是否拨打视频电话
                            if (fragment.orderInfo.items[0]?.ob_id == "6") {
                                DialogUtil.showAlertDialog(
                                    v.context,
                                    "提示",
                                    "是否向${fragment.orderInfo.targetUser?.nickname}拨打视频电话？",
                                    cancelText = "取消",
                                    listener = DialogInterface.OnClickListener { _, _ ->
                                        PermissionHelper.requestCameraAndMic({
                                            fragment.mActivity?.let { it2 ->
                                                fragment.apply {
                                                    showLoading()
                                                    mViewModel?.getUserSigAsync(
                                                        userInfo.uid,null,
                                                        CallBack.Builder(
                                                            {
                                                                hideLoading()
                                                                // it2 is the activity captured before loading
                                                                // started, and it is the UserSig from the success
                                                                // callback.
                                                                CallManager.call(
                                                                    it2, it
                                                                )
                                                            },
                                                            {
                                                                hideLoading()

                                                            }
                                                        )
                                                    )

                                                }
                                            }
                                        })
                                    }
                                )

                            } else {
                                JumpUtil.jumpCreateOrderDetailActivity(fragment.orderInfo)
                            }

                        } else {
                            JumpUtil.jumpCreateOrderDetailActivity(fragment.orderInfo)
                        }
                    }
                    "聊天" -> {
                        // With mySex 1 the chat target is the first entry of user_all, and nothing
                        // happens if that list or its uid is null.
                        if (mySex == 1) {
                            val userAll = fragment.orderInfo.user_all
                            if (userAll != null) {
                                val userId = userAll[0]?.uid
                                if (userId != null) {
                                    JumpUtil.jumpChatActivity(
                                        userId,
                                        userAll[0]?.nickname
                                    )
                                }
                            }

                        } else {
                            if (fragment.orderInfo.sender?.uid != null) {
                                fragment.orderInfo.sender?.uid?.let { it1 ->
                                    JumpUtil.jumpChatActivity(
                                        it1, fragment.orderInfo.sender?.nickname
                                    )
                                }
                            }
                        }

                    }
                    "拨号" -> {
                        // Dialing is offered only while status is 2 and after camera and
                        // microphone permission is granted. Inside the lambda, this is the
                        // OrderMainButtonClickListener itself.
                        if (fragment.orderInfo.status == 2) {
                            PermissionHelper.requestCameraAndMic({
                                CallPartnerAction(this).invoke()
                            })
                        }
                    }
                }

            }
        }
    }

}
