/*
 * Runs the last, paid step of registration: it reads the registration bean from the fragment
 * arguments, shows the price or hides the price views, and sends each tap to either the payment
 * web page or RegisterStepInfo. It also asks the view model for recommended users. It splits them
 * between a gallery banner and a floating head card that loops through a move, a four second stay
 * and a fade. A payment flag set before HtmlActivity opens is read in onResume, which then checks
 * the order status and moves on when the check returns.
 */
package com.quarolix.www.com.ui.fragment

import android.media.MediaPlayer
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation

import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import com.quarolix.base.bean.user.ShowUser
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.oss.Config
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel

class RegisterStepPayLastFragment : MvvmFragment<HeadAndNameViewModel>() {
    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    /**
     * Sound played at the start of each head-card move; it stays null when no activity is
     * attached, and onDestroy stops and releases it.
     */
    var mp: MediaPlayer? = null
    override fun getLayout(): Int {
        return R.layout.app_fragment_register_step_pay_last
    }

    /**
     * Counter shown in text_count_last; it starts from the server total and then rises at random
     * as the banner pages.
     */
    var serverCount = 0
    /**
     * Assigned only in initBannel, and only when the "registerBean" argument is present; the other
     * members read it only after that point.
     */
    lateinit var userProfileBean: UserProfileBean
    /**
     * The player must exist before the banner flow starts, because the head-card animation plays
     * it.
     */
    override fun initEvent() {
        initMediaPlayer()
        initBannel()
    }

    private fun initMediaPlayer() {
        mp = mActivity?.let { MediaPlayer.create(it, R.raw.shuidi) }

    }

    private fun initBannel() {

        // Without the parcelable argument the method returns at once, so no listeners, prices or
        // users are set up.
        val userTemp: UserProfileBean? = arguments?.getParcelable("registerBean")
        if (userTemp != null) {
            userProfileBean = userTemp
        } else {
            return
        }
        getRecommendedpeer()
        // Payment applies only when pay_money is neither null nor "0"; in that case both prices
        // show, otherwise the four price views are hidden.
        if (userProfileBean.pay_money != "0" && userProfileBean.pay_money != null) {
            requireView().findViewById<TextView>(R.id.text_new_money).text =
                "￥${userProfileBean.pay_money}"
            requireView().findViewById<TextView>(R.id.text_money).text =
                "原价￥${userProfileBean.original}  "
        } else {
            requireView().findViewById<TextView>(R.id.text_new_money).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_new_money_year).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_money).visibility = View.GONE
            requireView().findViewById<View>(R.id.line1).visibility = View.GONE
        }
        // The toolbar's back action goes to loginFragment rather than popping the back stack.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            Navigation.findNavController(it).navigate(R.id.loginFragment)

        }
        requireView().findViewById<TextView>(R.id.text_why_card).setOnClickListener {
            WhyPayFragment.newInstance().show(childFragmentManager)
        }

        // The banner click and the head-card icon use this same branch: paid registrations go to
        // touchPay, free ones go straight to RegisterStepInfo.
        requireView().findViewById<TextView>(R.id.btn_sure_add).setOnClickListener {
            if (userProfileBean.pay_money != "0" && userProfileBean.pay_money != null) {
                touchPay()
            } else {

                mActivity?.let { act ->
                    RegisterStepInfo.start(act, userProfileBean)
                }

            }

        }

    }

    /**
     * Blocks a second payment launch until onResume sets it back to true.
     */
    private var canTouchPay: Boolean = true


    /**
     * The guard is cleared before any check, so an early return below leaves taps blocked until
     * the next onResume.
     */
    fun touchPay() {
        if (!canTouchPay) {
            return
        }
        canTouchPay = false
        showLoading()
        if (mActivity == null || mViewModel == null) {
            return
        }
        // With a null tel no page opens, although the loading indicator has already been shown.
        userProfileBean.tel?.let {
            // The web page gets the phone number, the order number and the sex as query values
            // after the hash.
            val url =
                "${Config.HTML_URL}/hw/build/index.html#/account/mod-pay-comb?tel=${it}&orderId="
                    .plus(userProfileBean.order_no)
                    .plus("&sex=")
                    .plus(userProfileBean.sex)
            mActivity?.let {
                // The payment page runs in HtmlActivity. Returning from it calls onResume, which
                // re-enables touchPay and, with this flag set, checks the order status.
                touchPay = true
                HtmlActivity.start(it, url, "")
            }
        }


    }

    /**
     * bannelList feeds the gallery banner and moveList feeds the floating head card.
     */
    var bannelList = ArrayList<ShowUser>()
    var moveList = ArrayList<ShowUser>()
    private fun getRecommendedpeer() {
        var count = 0
        mViewModel?.getRecommendedpeer(
            userProfileBean.sex!!,
            "android",
            CallBack.Builder({
                val size = it.users.size
                requireView().findViewById<TextView>(R.id.text_count_last).setText("${it.total}")
                serverCount = it.total

                // 最后几个用户用于头像动画，其余放入轮播
                it.users.forEach {


                    // Only the last four users go to moveList: with size 10, counts 6 to 9 pass 6
                    // > 5. With fewer than five users, every user lands in moveList.
                    if (count > size - 5) {
                        moveList.add(it)
                    } else {
                        bannelList.add(it)
                    }
                    count++
                }

                // The head-card loop starts only when there is at least one user to show; isMove
                // false lets moveAnimation schedule the first move.
                if (moveList.isNotEmpty()) {
                    headInfoAnim()
                    isMove = false
                    moveAnimation()
                }
                // Three fixed entries are added for each sex: two at the front of the banner and
                // one at the end.
                if (userProfileBean.sex == 1) {
                    bannelList.add(0, ShowUser("3", "嘉乐", "26", "1", "179", "71", "土豪", "61W"))
                    bannelList.add(1, ShowUser("4", "依然爱你", "28", "1", "175", "70", "总裁 ", "50W"))


                    bannelList.add(ShowUser("5", "竹白", "24", "1", "176", "63", "演员", "35W"))
                } else {

                    bannelList.add(0, ShowUser("0", "雅琪", "20", "2", "166", "51", "护士", "10W"))
                    bannelList.add(1, ShowUser("1", "露露", "22", "2", "172", "55", "模特 ", "20W"))
                    bannelList.add(ShowUser("2", "迷人的妖精", "24", "2", "165", "49", "主播", "20W"))
                }



                var banner: Banner<Any, BannerAdapter<Any, *>>? = null
                banner = requireView().findViewById<Banner<Any, BannerAdapter<Any, *>>>(R.id.banner_last)
                banner?.setIndicator(CircleIndicator(mActivity))
                //设置自定义的布局
                if (banner != null && banner.adapter == null) {
                    // The adapter is set only once, so a second callback cannot reset the banner
                    // or add its listeners again.
                    banner.setAdapter(
                        BannerImageAdatper(bannelList)
                    ).setOnBannerListener(object : OnBannerListener<Any?> {
                        // A tap on any banner page takes the same pay-or-continue branch as the
                        // confirm button.
                        override fun OnBannerClick(o: Any?, i: Int) {
                            if (userProfileBean.pay_money != "0" && userProfileBean.pay_money != null) {
                                touchPay()
                            } else {
                                mActivity?.let { act ->
                                    RegisterStepInfo.start(act, userProfileBean)
                                }
                            }

                        }

                    })

                    // Rounded gallery mode with user input turned off, so only the banner itself
                    // changes pages.
                    banner.setBannerRound2(15f).setBannerGalleryMZ(40).setUserInputEnabled(false)
                        .start()


                    banner.addOnPageChangeListener(object : OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        override fun onPageSelected(position: Int) {
                            if (mActivity != null) {
                                val textCount =
                                    requireView().findViewById<TextView>(R.id.text_count_last)
                                if (textCount != null) {

                                    // Adds one random value from randCount to the counter, then
                                    // shows the new total.
                                    serverCount += randCount[randCount.indices.shuffled().last()]
                                    textCount.text = "${serverCount}"
                                    val position = requireView().findViewById<Banner<*, *>>(
                                        R.id.banner_last
                                    )?.currentItem
                                }


                            }


                        }

                        override fun onPageScrollStateChanged(state: Int) {
                            if (mActivity != null) {
                                val textCount =
                                    requireView().findViewById<TextView>(R.id.text_count_last)
                                if (textCount != null) {
                                    // Scroll state changes add to the counter as well, so one page
                                    // turn can raise it more than once.
                                    serverCount += randCount[randCount.indices.shuffled().last()]

                                    textCount.text = "${serverCount}"
                                }
                            }

                        }

                    })

                }


            })
        )
    }


    /**
     * A random index is drawn from these seven values, so 0, 1 and 2 each come up with odds of 2
     * in 7 and 3 with odds of 1 in 7.
     */
    val randCount = arrayOf(0, 0, 1, 1, 2, 2, 3)

    /**
     * Index into moveList of the user whose data headInfoAnim writes into the card.
     */
    private var loopCount = 0


    /**
     * moveAnimation schedules the next move only while this is false; onDestroy sets it to true so
     * no further move is scheduled.
     */
    var isMove = true
    /**
     * After one second, initHeadInfo advances loopCount and starts the move animation.
     */
    fun moveAnimation() {
        if (!isMove) {
            requireView().findViewById<Banner<*, *>>(R.id.banner_last)?.postDelayed({
                initHeadInfo()
            }, 1000)
        }


    }


    fun headInfoAnim() {
        // moveList must not be empty here, since loopCount indexes it directly.
        val user = moveList[loopCount]
        val view = requireView().findViewById<View>(R.id.last_include_info)
        if (view != null) {

            view.findViewById<TextView>(R.id.text_info_name)?.text = user.nickname
        }
        // The income shown is the upper bound of a range: "10-20" gives "20". A value without a
        // dash is used whole, and "1-2-3" gives "1".
        val s = user.annual_income?.split("-")
        var salary = when {
            s != null -> {
                when {
                    s.size == 2 -> {
                        s[1]
                    }
                    else -> {
                        s[0]
                    }
                }
            }
            else -> {
                null
            }
        }
        val view2 = requireView().findViewById<View>(R.id.last_include_info)
        if (view2 != null) {
            view2.findViewById<TextView>(R.id.text_info_tips)?.text =
                user.work + "    年薪：" + salary

        }


        //头像
        val view3 = requireView().findViewById<View>(R.id.last_include_info)
        var icon: ImageView? = null
        if (view3 != null) {
            icon = view3.findViewById<ImageView>(R.id.image_icon)
            GlideUtils.loadCircleImg(icon, user.header)
        }
        // Tapping the avatar also takes the pay-or-continue branch.
        requireView().findViewById<View>(R.id.last_include_info)?.findViewById<ImageView>(
            R.id.image_icon
        )?.setOnClickListener {
            if (userProfileBean.pay_money != "0" && userProfileBean.pay_money != null) {
                touchPay()
            } else {
                mActivity?.let { act ->
                    RegisterStepInfo.start(act, userProfileBean)
                }

            }
        }

    }


    private fun initHeadInfo() {
        isMove = true
        // loopCount wraps around: with four users it goes 0, 1, 2, 3 and then back to 0.
        if (loopCount >= moveList.size - 1) {
            loopCount = 0
        } else {
            loopCount += 1
        }
        moveAnimHeadInfo()


    }

    private fun moveAnimHeadInfo() {
        if (mActivity == null) {
            return
        }
        // Picks one of four move animations at random; 4 falls through to move_anim3.
        val shuffled = (1..4).shuffled()

        val index = shuffled.last()

        var animMove: Animation? = null
        when (index) {
            1 -> {
                animMove = AnimationUtils.loadAnimation(mActivity, R.anim.move_anim)
            }
            2 -> {
                animMove = AnimationUtils.loadAnimation(mActivity, R.anim.move_anim1)
            }
            3 -> {
                animMove = AnimationUtils.loadAnimation(mActivity, R.anim.move_anim2)
            }
            else -> {
                animMove = AnimationUtils.loadAnimation(mActivity, R.anim.move_anim3)
            }

        }

        // The listener is attached after the animation has started; onAnimationStart still runs,
        // because the animation only begins on the next frame.
        view?.findViewById<View>(R.id.last_include_info)?.startAnimation(animMove)



        //移动动画的监听
        animMove.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {


            }

            override fun onAnimationEnd(animation: Animation?) {

                // The card stays visible for four seconds before it fades.
                view?.findViewById<Banner<*, *>>(R.id.banner_last)
                    ?.postDelayed({ alphaAnimHeadInfo() }, 4000) //停留四秒再变成alpha

            }

            override fun onAnimationStart(animation: Animation?) {
                // Each move plays the sound and makes the card visible, which undoes the GONE set
                // at the end of the last fade.
                mp?.start()
                isMove = true
                requireView().findViewById<View>(R.id.last_include_info)
                    ?.setVisibility(View.VISIBLE)
            }

        })

    }


    // 透明度动画
    fun alphaAnimHeadInfo() {
        // Stops the loop if the fragment has lost its activity or its view.
        if (mActivity == null || view?.findViewById<View>(R.id.last_include_info) == null) {
            return
        }
        val anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_anim)
        requireView().findViewById<View>(R.id.last_include_info).startAnimation(anim)

        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {

                val root = view ?: return
                // Hiding the card, filling it with the next user and calling moveAnimation closes
                // the cycle: move, stay, fade, then move again.
                root.findViewById<View>(R.id.last_include_info).visibility = View.GONE
                isMove = false
                headInfoAnim()
                moveAnimation()

            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })

    }

    /**
     * Set just before the payment page opens and cleared by the first onResume that reads it, so
     * the order is checked once for each launch.
     */
    private var touchPay: Boolean = false
    override fun onResume() {
        super.onResume()
        // Any return to this fragment allows a new payment tap.
        canTouchPay = true
        if (touchPay) {
            touchPay = false

            mViewModel?.let { viewModel ->
                if (!userProfileBean.order_no.isNullOrEmpty() && !userProfileBean.tel.isNullOrEmpty()) {
                    viewModel.getPayOrderStatus(
                        userProfileBean.order_no ?: return, userProfileBean.tel ?: return, CallBack.Builder({
                            if (mActivity != null) {
                                // The id and access token from the status reply are stored on the
                                // bean before it is passed to the next step.
                                userProfileBean.id = it.id
                                userProfileBean.access_token = it.access_token
                                mActivity?.let { act ->
                                    RegisterStepInfo.start(
                                        act,
                                        userProfileBean
                                    )

                                }

                            }

                        })
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping and releasing the player here means no later move should play it; isMove true
        // keeps moveAnimation from scheduling more moves.
        isMove = true
        mp?.stop()
        mp?.release()
        //记得释放资源
    }
}
