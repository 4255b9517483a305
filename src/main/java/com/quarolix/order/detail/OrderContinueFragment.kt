/*
 * Runs the order-continuation screen, where the user picks a theme (tv2), then a duration (tv3),
 * then a reward (tv4), and submits. Each pick unlocks the next row, moves a bouncing flag marker
 * onto it, and clears any later choice, so the steps stay in order. The choices live in local
 * variables that the click lambdas share. Submitting sends them through the view model's
 * orderContinue, starts payment if the reply has pay info, and navigates back. Error code 119
 * leads to a safety verification and a retry with a captcha.
 */
package com.quarolix.order.detail

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.order.R
import com.quarolix.order.dialog.ContinueOrderTimeDialog
import com.quarolix.order.dialog.CreateOrderRewardDialog
import com.quarolix.order.dialog.CreateOrderThemeDialog
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import kotlinx.android.synthetic.main.order_fragment_order_continue.*

class OrderContinueFragment : MvvmFragment<OrderDetailViewModel>() {
    override fun getViewModelClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun getLayout(): Int = R.layout.order_fragment_order_continue

    // Holds the infinitely repeating flag animator so that onDestroyView can cancel it; otherwise
    // it would keep running after the view is gone.
    private var flagAnim: ObjectAnimator? = null

    override fun onDestroyView() {
        flagAnim?.cancel()
        flagAnim = null
        super.onDestroyView()
    }

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity,toolbar)
        toolbar.setNavigationOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        flagStartAnim()
        // intentOrderId comes from the host activity's intent. orderId starts from the "pid"
        // argument and is replaced by the ob_id of whichever theme is picked; both are sent on
        // submit.
        val intentOrderId = mActivity?.intent?.getStringExtra("orderId")
        var orderId = arguments?.getString("pid") ?: ""
        // time is in minutes, and 0 means no duration chosen yet. An empty rewardPrice means no
        // reward chosen yet. The submit button checks both.
        var time = 0
        var rewardPrice = ""
        val theme = arguments?.getString("themeImg")
        theme?.apply {
            //设置蒙版
            val multiTransformation = MultiTransformation(
                CenterCrop(),
                ColorFilterTransformation(Color.parseColor("#60000000"))
            )
            GlideApp.with(top_bg).load(this).apply(RequestOptions.bitmapTransform(multiTransformation)).into(top_bg)
        }

        // The duration dialog receives the whole arguments bundle, so pro_time is stored there. It
        // comes from the first order item here and is overwritten when a theme is picked.
        arguments?.putString("pro_time",mViewModel?.orderInfo?.value?.orderInfo?.items?.get(0)?.pro_time)
        tv2.setOnClickListener {
            // the first theme is dropped from a copy so the shared list stays intact
            var arrayList = mViewModel?.themeListData?.value?.let { ArrayList(it) }
            // The size check keeps removeAt(0) from running on an empty copy.
            if (arrayList!=null&&arrayList.size >=1){
                arrayList.removeAt(0)
            }
            CreateOrderThemeDialog.newInstance(arrayList)
                .setOnCallbackListener {
                    tv2.text = it.pro_name
                    orderId = it.ob_id
                    arguments?.putString("pro_time",it.pro_time)
                    // A new theme invalidates any earlier duration and reward, so both labels and
                    // values are reset before the flag moves to the duration row.
                    if (time!=0){
                        tv3.text = "时长"
                        time = 0
                    }
                    if (rewardPrice!=""){
                        tv4.text = "打赏"
                        rewardPrice = ""
                    }
                    moveFlag(tv3)
                }
                .show(childFragmentManager)
        }
        tv3.setOnClickListener {
            ContinueOrderTimeDialog.newInstance(arguments)
                .setOnCallbackListener {
                    // The dialog returns hours, which are stored as minutes; for example, 1.5
                    // becomes 90.
                    time = (it*60f).toInt()
                    tv3.text = "${it}小时"
                    if (rewardPrice!=""){
                        tv4.text = "打赏"
                        rewardPrice = ""
                    }
                    moveFlag(tv4)
                }
                .show(childFragmentManager)
        }
        tv4.setOnClickListener {
            // orderId is wrapped in brackets for the reward dialog; for example, "abc" becomes
            // "[abc]".
            val masterId = "[$orderId]"
            val rate = mViewModel?.orderInfo?.value?.rate
            val count = mViewModel?.orderInfo?.value?.orderInfo?.number
            CreateOrderRewardDialog.newInstance(0,masterId,time,null,0,rate,count)
                .setOnCallbackListener {
                    rewardPrice = it.star_level
                    tv4.text = "每人 ${it.video_price}元"
                    // The reward is the last step, so the guide marker and its line are hidden.
                    flag.visibility = View.GONE
                    flag_line.visibility = View.GONE
                }.show(childFragmentManager)
        }
        btnSubmit.setOnClickListener { view ->
            if (time == 0){
                ToastUtils.showShort("请选择时长！")
                return@setOnClickListener
            }
            if (rewardPrice==""){
                ToastUtils.showShort("请选择打赏！")
                return@setOnClickListener
            }
            showLoading()
           mViewModel?.orderContinue(intentOrderId,orderId,time,rewardPrice,CallBack.Builder<PaySure>({ data ->
               hideLoading()
               // Payment opens only when pay_info is present, but the screen navigates up in
               // either case.
               if (data.pay_info != null){
                   PayActivity.start(mActivity,data.pay_info,1)
               }
               Navigation.findNavController(view).navigateUp()
           },{
               hideLoading()
               // Code 119 asks for a payment safety check. After it passes, the same parameters
               // are sent again with the captcha. This retry only has a success handler.
               if (it!=null&&it.code==119){
                   mActivity?.let { activity ->
                       PaySafetyUtils.safetyPay(activity, it.data, "续单", mViewModel as SafetyVerifyViewModel){ captcha ->
                           mViewModel?.orderContinue(intentOrderId,orderId,time,rewardPrice,CallBack.Builder<PaySure>({ data ->
                               hideLoading()
                               if (data.pay_info != null){
                                   PayActivity.start(mActivity,data.pay_info,1)
                               }
                               Navigation.findNavController(view).navigateUp()
                           }), captcha)
                       }
                   }
               }
           }))
        }
    }

    private fun flagStartAnim() {
        // The flag nudges 10 px right and back every 800 ms, restarting each cycle.
        val moveAnima = ObjectAnimator.ofFloat(flag, "translationX", 0f, 10f, 0f)
        moveAnima.repeatCount= ObjectAnimator.INFINITE
        moveAnima.repeatMode= ValueAnimator.RESTART
        moveAnima.duration=800
        moveAnima.start()
        flagAnim = moveAnima
    }

    fun moveFlag(v:TextView){
        // Ties the flag's top and bottom to v's, centring it on that row, and puts the line just
        // below v. Reassigning layoutParams applies the new constraints.
        val layoutParams = flag.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToTop = v.id
        layoutParams.bottomToBottom = v.id
        flag.visibility = View.VISIBLE
        flag.layoutParams = layoutParams

        (flag_line.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToBottom = v.id
            flag_line.visibility = View.VISIBLE
            flag_line.layoutParams = this
        }
        // A black, enabled label is how the next step is unlocked.
        v.setTextColor(Color.BLACK)
        v.isEnabled = true
    }
}
