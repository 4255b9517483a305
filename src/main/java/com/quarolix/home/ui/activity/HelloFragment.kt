/*
 * Shows a greeting dialog built from a SayHelloBean and a UserDetail passed in through the
 * fragment arguments. It fills up to six avatars with names and tag badges, a remaining-greetings
 * line, a greeting button held back by a countdown, and a second-line prompt chosen by the
 * viewer's sex and tags. newInstance must create the dialog so the arguments exist, and
 * setOnClickListener should be called before showing it so that clicks reach the caller. All
 * wiring happens in initEventAndData, and choices leave only through the onChoice callback as an
 * integer code: 1 to greet, or the code picked for the prompt button.
 */
package com.quarolix.home.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.home.SayHelloBean
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.home.R
import com.quarolix.home.viewmodel.activity.HelloViewModel

class HelloFragment :MvvmDialog<HelloViewModel>() {

    /**
     * Caller-supplied callback that receives the action code. It stays null until
     * setOnClickListener runs; in that case, clicks that would report a code only do their other
     * work, such as dismissing.
     */
    private var onChoice: ((_: Int) -> Unit?)? = null

    override fun getViewModelClass(): Class<HelloViewModel> {
       return HelloViewModel::class.java
    }

    override fun getLayout(): Int  = R.layout.home_activity_hello

    override fun initEventAndData() {
        // Both values are read under the keys written by newInstance, and either may be null, so
        // later reads go through safe calls or null checks.
        val sayhellBean = this.arguments?.getParcelable<SayHelloBean>("hellBean")
        val userDetail = this.arguments?.getParcelable<UserDetail>("userDetail")

        val dataList =  sayhellBean?.list

        //加载头像
        val heads = ArrayList<ImageView>(6)
        val heName  = ArrayList<TextView>(6)
        val godLouts = ArrayList<View>(6)
        val realheads = ArrayList<View>(6)
        val viptags = ArrayList<View>(6)
        // The five lists are filled in the same head1 to head6 order, so index i in each list
        // refers to the same avatar slot. The avatar loop below relies on this alignment.
        heads.add(requireView().findViewById(R.id.head1))
        heads.add(requireView().findViewById(R.id.head2))
        heads.add(requireView().findViewById(R.id.head3))
        heads.add(requireView().findViewById(R.id.head4))
        heads.add(requireView().findViewById(R.id.head5))
        heads.add(requireView().findViewById(R.id.head6))
        heName.add(requireView().findViewById(R.id.head1Name))
        heName.add(requireView().findViewById(R.id.head2Name))
        heName.add(requireView().findViewById(R.id.head3Name))
        heName.add(requireView().findViewById(R.id.head4Name))
        heName.add(requireView().findViewById(R.id.head5Name))
        heName.add(requireView().findViewById(R.id.head6Name))
        godLouts.add(requireView().findViewById(R.id.head1god))
        godLouts.add(requireView().findViewById(R.id.head2god))
        godLouts.add(requireView().findViewById(R.id.head3god))
        godLouts.add(requireView().findViewById(R.id.head4god))
        godLouts.add(requireView().findViewById(R.id.head5god))
        godLouts.add(requireView().findViewById(R.id.head6god))
        realheads.add(requireView().findViewById(R.id.head1real))
        realheads.add(requireView().findViewById(R.id.head2real))
        realheads.add(requireView().findViewById(R.id.head3real))
        realheads.add(requireView().findViewById(R.id.head4real))
        realheads.add(requireView().findViewById(R.id.head5real))
        realheads.add(requireView().findViewById(R.id.head6real))
        viptags.add(requireView().findViewById(R.id.head1vip))
        viptags.add(requireView().findViewById(R.id.head2vip))
        viptags.add(requireView().findViewById(R.id.head3vip))
        viptags.add(requireView().findViewById(R.id.head4vip))
        viptags.add(requireView().findViewById(R.id.head5vip))
        viptags.add(requireView().findViewById(R.id.head6vip))
        // Action code for the prompt button. It stays 0 unless the sex and tag checks below set it
        // to 13, 20 or 21.
        var touchJump = 0
        //goddess_real	否	string-女神真人Tag
        //is_real	否	string-真人Tag 1:开启 0:未认证
        //is_vip	否	string-会员Tag 1:开启 0:未开通


        //第一行显示剩余多少次
        requireView().findViewById<TextView>(R.id.helloText1).text = "今日剩余打招呼次数 ${sayhellBean?.remaining}"
        // Hides the count line when remaining splits on a slash into exactly two parts whose
        // second part is "0". For example, "5/0" hides it, while a value with no slash, such as
        // "5", leaves it visible.
        if(sayhellBean != null&&sayhellBean?.remaining != null){
            var arr = sayhellBean?.remaining?.split("/")
            arr?.let {
                if(arr?.size == 2 && arr[1] == "0"){
                    requireView().findViewById<TextView>(R.id.helloText1).visibility = View.INVISIBLE
                }
            }
        }


        // Only a countdown of exactly 0 shows the greeting button at once. Every other case,
        // including a missing bean or a missing countdown, shows the countdown button instead.
        if (sayhellBean != null&&sayhellBean?.countdown == 0) {
            requireView().findViewById<MaterialButton>(R.id.btnSayHellCount).visibility = View.INVISIBLE
            requireView().findViewById<MaterialButton>(R.id.btnSayHell).visibility = View.VISIBLE
        } else{
            requireView().findViewById<MaterialButton>(R.id.btnSayHellCount).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btnSayHell).visibility = View.INVISIBLE
            requireView().findViewById<MaterialButton>(R.id.btnSayHellCount).text = "一键打招呼(${sayhellBean?.countdown}s)"
            // Seconds become milliseconds, so a countdown of 30 gives 30000. A null countdown
            // gives null, no timer starts, and the countdown button stays visible.
            var myCountDown = sayhellBean?.countdown?.let {
                it.toLong()*1000//转换成ms  方便计算
            }
            // Ticks once per second and relabels the button with the whole seconds left, so 30000
            // ms shows 30, then 29, and so on. When it finishes, it swaps the two buttons.
            if (myCountDown != null) object : CountDownTimer(myCountDown, 1000) {
                override fun onTick(millisUntilFinished: Long) { // 计时
                    // The timer can outlive the dialog's view, so both callbacks look up the
                    // buttons through the nullable view property and skip the update once the view
                    // is gone.
                    if(view?.findViewById<MaterialButton>(R.id.btnSayHellCount) != null)
                    view?.findViewById<MaterialButton>(R.id.btnSayHellCount)?.text = "一键打招呼(${millisUntilFinished / 1000}s)"
                }

                override fun onFinish() { // 计时结束

                    if(view?.findViewById<MaterialButton>(R.id.btnSayHellCount) != null
                            && view?.findViewById<MaterialButton>(R.id.btnSayHell) != null){
                        view?.findViewById<MaterialButton>(R.id.btnSayHellCount)?.visibility = View.INVISIBLE
                        view?.findViewById<MaterialButton>(R.id.btnSayHell)?.visibility = View.VISIBLE
                    }
                }
            }.start()
        }

        //生成第二行文案
        if(userDetail?.sex == 1){
                // For sex 1, a viewer whose is_vip is 0 sees the bean's text and a button mapped
                // to code 13. Any other is_vip value hides both the text and the button.
                if (userDetail?.is_vip == 0) {
                requireView().findViewById<TextView>(R.id.helloText2).text = sayhellBean?.strstr
                requireView().findViewById<TextView>(R.id.btnHellVIP).text = "开通VIP"
                touchJump = 13
            } else {
                requireView().findViewById<TextView>(R.id.helloText2).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.btnHellVIP).visibility = View.INVISIBLE
            }
        } else if(userDetail?.sex == 2){
            // For sex 2 the checks run in order: goddess_real 1 hides the prompt, otherwise
            // is_real 1 sets code 20, otherwise the code is 21. Any sex other than 1 or 2 leaves
            // the prompt as laid out and the code at 0.
            if (userDetail?.goddess_real == 1) {
                    requireView().findViewById<TextView>(R.id.helloText2).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.btnHellVIP).visibility = View.INVISIBLE
            } else if (userDetail?.is_real == 1) {
                requireView().findViewById<TextView>(R.id.helloText2).text = sayhellBean?.strstr
                requireView().findViewById<TextView>(R.id.btnHellVIP).text = "认证女神"
                touchJump = 20
            } else {
                requireView().findViewById<TextView>(R.id.helloText2).text = sayhellBean?.strstr
                requireView().findViewById<TextView>(R.id.btnHellVIP).text = "认证真人"
                touchJump = 21
            }
        }

        //初始化头像
        if(dataList != null){
            // Fills one slot per list entry, by position, into views that exist for six slots.
            // Slots past the list's size keep their layout defaults.
            for(i in 0..(dataList?.size!!-1)){
                val item = dataList[i]
                GlideUtils.loadHead(heads[i], item.uid, item.header_version, isCircle = true)
                heName[i].text = item.nickname
                // A sex of "1" hides the goddess and real badges and shows the VIP badge only when
                // is_vip is "1". Any other sex value takes the second branch.
                if(item.sex == "1"){//男生头像
                    godLouts[i].visibility = View.GONE
                    realheads[i].visibility = View.GONE
                    if(item.is_vip == "1"){//vip
                        viptags[i].visibility = View.VISIBLE
                        viptags[i].isSelected = true
                        // The VIP drawable is set only when the tag view is an ImageView; any
                        // other view type just becomes visible and selected.
                        if(viptags[i] is ImageView){
                            (viptags[i] as ImageView).setImageResource(R.drawable.user_type1)
                        }
                    }

                } else{//女生头像
                    // In this branch the VIP badge is always hidden, and goddess_real takes
                    // precedence over is_real, so a goddess slot never shows the real badge.
                    viptags[i].visibility = View.GONE
                    if(item.goddess_real == "1"){
                        godLouts[i].visibility = View.VISIBLE
                        godLouts[i].isSelected = true
                        realheads[i].visibility = View.GONE
                    } else{
                        godLouts[i].visibility = View.GONE
                        if(item.is_real == "1"){
                            realheads[i].visibility = View.VISIBLE
                            realheads[i].isSelected = true
                            godLouts[i].visibility = View.GONE
                        } else{
                            realheads[i].visibility = View.GONE
                        }
                    }
                }
            }
        }



        // Reports code 1 to the caller, then closes the dialog.
        requireView().findViewById<MaterialButton>(R.id.btnSayHell).setOnClickListener {
            //这里要直接发起打招呼
            onChoice?.invoke(1)
            dismiss()
        }
        // While the countdown runs, this button only shows a toast and reports nothing.
        requireView().findViewById<MaterialButton>(R.id.btnSayHellCount).setOnClickListener {
            ToastUtils.showLong("休息一下吧，待会再来发现更多惊喜！")
        }



        requireView().findViewById<TextView>(R.id.btnHellVIP).setOnClickListener {

            // Code 13 opens HtmlActivity directly without calling onChoice. Every other code,
            // including 0, goes to onChoice, and the dialog stays open.
            if(touchJump == 13){
                HtmlActivity.start(mActivity,13)
            } else{
                onChoice?.invoke(touchJump)
            }

        }
        //点击关闭返回 没打招呼
        requireView().findViewById<ImageView>(R.id.helloBtnClose).setOnClickListener{
            // Closes the dialog without reporting any code to the caller.
            dismiss()
        }
    }

    /**
     * Stores the callback and returns this same dialog, so the call can be chained after
     * newInstance.
     */
    fun setOnClickListener(onChoice: (_: Int) -> Unit?): HelloFragment {
        this.onChoice = onChoice
        return this
    }



    /**
     * newInstance stores both values, nulls included, under the keys that initEventAndData reads
     * back. Renaming a key on one side requires the same change on the other.
     */
    companion object {
        @JvmStatic
        fun newInstance( sayhellBean: SayHelloBean? = null,userDetail: UserDetail? = null): HelloFragment = HelloFragment().apply{
            arguments = Bundle().apply {
                putParcelable("hellBean",sayhellBean)
                putParcelable("userDetail",userDetail)
            }
        }
    }

    private fun initTimer() {

    }



    private fun btnSendCodeEnabled(enabled: Boolean) {

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

    }

    interface OnListener {
        fun onComplete(dialog: HelloFragment, data: String);
    }


}
