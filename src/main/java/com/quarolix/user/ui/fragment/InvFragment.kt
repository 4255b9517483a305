/*
 * Shows the current user's invitation status. It wires the back button, three entries that
 * navigate to sibling screens and an info dialog, then requests invitation data through
 * InvViewModel while a loading indicator shows. The success callback fills the avatar, name, level
 * text and progress bar. For some levels it then shifts the count label to sit over the bar's
 * filled end, reading the bar's max and progress back from the widget, so those must be set first.
 * A failed request only hides the loader.
 */
package com.quarolix.user.ui.fragment

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.Invitation
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.InvViewModel

class InvFragment : MvvmFragment<InvViewModel>() {
    override fun getViewModelClass(): Class<InvViewModel> {
        return InvViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_inv
    }

    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, requireView().findViewById<FrameLayout>(R.id.toolbar))
        // Back closes the whole host activity rather than popping the navigation stack; the ?.
        // call makes it do nothing when mActivity is null.
        requireView().findViewById<ImageButton>(R.id.btnBack)
            .setOnClickListener { mActivity?.finish() }
        val invId = requireView().findViewById<TextView>(R.id.inv_id)
        // The label is a fixed escaped prefix followed by the uid from UserUtil.getUid(), joined
        // by plain string concatenation.
        invId.text = "\u6211\u7684\u9080\u8bf7\u7801\uff1a" + UserUtil.getUid()
        // Card1, card2 and btnNext each navigate by an action id, which the NavController resolves
        // against the destination that is current when the click happens.
        requireView().findViewById<MaterialCardView>(R.id.card1).setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_invFragment_to_invVipFragment)
        }
        requireView().findViewById<MaterialCardView>(R.id.card2).setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_invFragment_to_invRewardFragment)
        }

        requireView().findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_invFragment_to_invShareFragment)
        }
        // Tapping the level text shows a fixed alert; the alert text stays the same even after the
        // request below rewrites nextLv.
        requireView().findViewById<TextView>(R.id.nextLv).setOnClickListener {
            DialogUtil.showAlertDialog(
                it.context,
                "\u63d0\u793a",
                "\u9080\u8bf7\u7684\u7528\u6237\u7537\u6027\u6d88\u8d39\u7b97\u6709\u6548\uff0c\u5973\u6027\u8ba4\u8bc1\u7b97\u6709\u6548"
            )
        }

        // The loader is shown before the request is made; both the success and the failure
        // callbacks hide it again.
        showLoading()

        // The first lambda handles a successful Invitation. The second receives a possibly null
        // BaseBean on failure and only hides the loader, leaving every view as laid out.
        mViewModel?.myInvitationAsync(
            CallBack.Builder<Invitation>(
                { data: Invitation ->
                    hideLoading()
                    // The response can arrive after the fragment's view is gone; checking view
                    // with ?. before any requireView() call keeps requireView from throwing
                    // IllegalStateException in that case.
                    if (view?.findViewById<ImageView>(R.id.head) == null) {
                        return@Builder
                    }
                    GlideUtils.loadHead(
                        requireView().findViewById(R.id.head),
                        signature = data.header_version
                    )
                    requireView().findViewById<TextView>(R.id.name).text = data.nickname
                    // Level 3 is handled as the top level: nextLv gets a fixed message, and the
                    // bar is shown full by setting both max and progress to count_nums.
                    if (data.now_lv == 3) {
                        requireView().findViewById<TextView>(R.id.nextLv).text =
                            "\u4f60\u5df2\u662f\u6700\u9ad8\u7b49\u7ea7\u7ecf\u7eaa\u4eba\u4e86\uff0c\u5feb\u53bb\u9080\u8bf7\u597d\u53cb\u8d5a\u6536\u76ca\u5427"
                        requireView().findViewById<ProgressBar>(R.id.progress).max =
                            data.count_nums
                        requireView().findViewById<ProgressBar>(R.id.progress).progress =
                            data.count_nums
                    } else {
                        // For other levels, SpanUtils builds two lines in nextLv: first the
                        // remaining count (count_nums 10 and agent_nums 4 give 6), then the
                        // proportion line. Each setForegroundColor or setFontSize styles the
                        // segment appended just before it, so the add_reward text is the larger
                        // coloured one, followed by the coin image.
                        SpanUtils.with(requireView().findViewById(R.id.nextLv))
                            .append("\u518d\u9080\u8bf7" + (data.count_nums - data.agent_nums) + "\u4f4d")
                            .appendLine("\u6709\u6548\u7528\u6237,\u5e76\u4eab\u53d7" + data.proportion + "\u6c38\u4e45\u63d0\u6210")
                            .setForegroundColor(Color.parseColor("#fff2f2f2"))
                            .append("\u6bcf\u9080\u8bf7\u4e00\u4eba\u53ef\u83b7\u5f97" + data.add_reward)
                            .setForegroundColor(Color.parseColor("#F3997A"))
                            .setFontSize(16, true)
                            .appendImage(R.drawable.base_ic_x_coin_s, 2)
                            .create()
                        // Here the bar shows agent_nums out of count_nums, for example 4 of 10.
                        requireView().findViewById<ProgressBar>(R.id.progress).max =
                            data.count_nums
                        requireView().findViewById<ProgressBar>(R.id.progress).progress =
                            data.agent_nums
                    }
                    requireView().findViewById<TextView>(R.id.num).text = data.text_str
                    // The label is moved only when now_lv is non-zero and count_nums is under 3;
                    // otherwise it keeps the margin from its layout.
                    if (data.now_lv != 0 && data.count_nums < 3) {
                        // Center the count label over the current progress position
                        val param =
                            requireView().findViewById<TextView>(R.id.num)
                                .layoutParams as ConstraintLayout.LayoutParams
                        // The margin is the bar's left edge plus the filled fraction of its width,
                        // minus half the label width. Multiplying before dividing keeps the
                        // integer fraction from truncating to 0: width 600, progress 1, max 3,
                        // left 40 and label width 60 give 600*1/3 + 40 - 30 = 210.
                        param.marginStart =
                            (requireView().findViewById<ProgressBar>(R.id.progress).width * requireView().findViewById<ProgressBar>(
                                R.id.progress
                            ).progress
                                    /
                                    requireView().findViewById<ProgressBar>(R.id.progress).max
                                    + requireView().findViewById<ProgressBar>(R.id.progress).left
                                    -
                                    requireView().findViewById<TextView>(R.id.num).width
                                    / 2)
                        // Reassigning the layout params requests a new layout, which is what makes
                        // the changed margin take effect.
                        requireView().findViewById<TextView>(R.id.num)
                            .setLayoutParams(param)
                    }
                    // The totals are shown exactly as returned, with no formatting applied here.
                    requireView().findViewById<TextView>(R.id.allNum).text = data.all_nums
                    requireView().findViewById<TextView>(R.id.allMoney).text = data.all_money


                },
                { bean: BaseBean<Invitation>? -> hideLoading() }
            )
        )
    }
}
