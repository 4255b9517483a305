/*
 * Shows one registration step where the user must pick one of three image options before moving
 * on. The profile bean arrives in the fragment arguments under "registerBean"; when its sex field
 * is not 1, the option images and texts are swapped for another set. The selection is held only in
 * view visibility: each option click first clears every marker through touchSelectTag and then
 * shows its own check and cover images, and the confirm button reads those visibilities back. Once
 * an option is marked, the received bean is forwarded under the same key to the last registration
 * step.
 */
package com.quarolix.www.com.ui.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.HeadAndNameViewModel
import androidx.appcompat.widget.Toolbar

/**
 * 注册付费第四步页面
 */
class RegisterStepPay4Fragment : MvvmFragment<HeadAndNameViewModel>() {
    /**
     * Assigned only in initEvent from the arguments; because it is lateinit, reading it before
     * that assignment throws.
     */
    private lateinit var userProfileBean:UserProfileBean

    /**
     * Returns the view model type that the MVVM base class is parameterised with.
     */
    override fun getViewModelClass(): Class<HeadAndNameViewModel> {
        return HeadAndNameViewModel::class.java
    }

    /**
     * All work here goes through requireView(), so it needs the inflated layout; a missing
     * arguments bundle or a missing "registerBean" returns early, and then none of the listeners
     * below are attached.
     */
    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // 获取上一步传递过来的值
       arguments?.let {
           val bean = it.getParcelable<UserProfileBean>("registerBean") ?: return
           userProfileBean = bean


           // 如果不是男生 则展示另外
           if (userProfileBean.sex!=1){
               // Both variants share one layout, so this branch only replaces drawables and texts
               // in place; when sex is 1, the layout's own images and texts stay.
               requireView().findViewById<ImageView>(R.id.image_1_select_pay2).also {
                   it.setImageResource(R.drawable.login_like_17)
               }
               requireView().findViewById<ImageView>(R.id.image_2_select_pay2).also {
                   it.setImageResource(R.drawable.login_like_18)
               }
               requireView().findViewById<ImageView>(R.id.image_3_select_pay2).also {
                   it.setImageResource(R.drawable.login_like_19)
               }

               requireView().findViewById<TextView>(R.id.title_step_pay2).also {
                   it.text = "你最讨厌的"
               }
               requireView().findViewById<TextView>(R.id.title_1_step_pay2).also {
                   it.text = "你最讨厌哪种类型?"
               }
               requireView().findViewById<TextView>(R.id.text_1_select_pay2).also {
                   it.text = "没有素质"
               }
               requireView().findViewById<TextView>(R.id.text_2_select_pay2).also {
                   it.text = "衣衫不整"
               }
               requireView().findViewById<TextView>(R.id.text_3_select_pay2).also {
                   it.text = "没有情商"
               }
           }
           // 返回上一页
           requireView().findViewById<Toolbar>(R.id.toolbar).apply {
               setNavigationOnClickListener {
                   Navigation.findNavController(it).navigateUp()
               }
           }
           // Sets up the step indicator row at the top of the page.
           initStepShow(3)

           // Each option handler follows the same pattern: clear all three markers, then show the
           // tapped option's check image and cover, so at most one option appears selected. For
           // example, tapping option 2 after option 1 hides image_11 and its cover and shows
           // image_21 and its cover.
           requireView().findViewById<ImageView>(R.id.image_1_select_pay2).setOnClickListener(object : View.OnClickListener{
               override fun onClick(v: View) {
                   touchSelectTag()
                   requireView().findViewById<ImageView>(R.id.image_11_select_pay2).also {
                       it.visibility =View.VISIBLE
                   }
                   requireView().findViewById<ImageView>(R.id.image_cover_1_select_pay2).also {
                       it.visibility =View.VISIBLE
                   }
               }
           })
           requireView().findViewById<ImageView>(R.id.image_2_select_pay2).setOnClickListener(object : View.OnClickListener{
               override fun onClick(v: View) {
                   touchSelectTag()
                   requireView().findViewById<ImageView>(R.id.image_21_select_pay2).also {
                       it.visibility =View.VISIBLE
                   }
                   requireView().findViewById<ImageView>(R.id.image_cover_2_select_pay2).also {
                       it.visibility =View.VISIBLE
                   }
               }
           })
           requireView().findViewById<ImageView>(R.id.image_3_select_pay2).setOnClickListener(object : View.OnClickListener{
               override fun onClick(v: View) {
                   touchSelectTag()
                   requireView().findViewById<ImageView>(R.id.image_31_select_pay2).also {
                       it.visibility =View.VISIBLE
                   }
                   requireView().findViewById<ImageView>(R.id.image_cover_3_select_pay2).also {
                       it.visibility =View.VISIBLE
                   }
               }
           })
           requireView().findViewById<MaterialButton>(R.id.btn_sure_pay2).also {
               it.setOnClickListener(object : View.OnClickListener {
                   override fun onClick(v: View?) {


                       // The selection exists only in these visibilities. If none of the three
                       // check images is visible, a toast asks the user to choose and navigation
                       // is skipped.
                       if ((requireView().findViewById<ImageView>(R.id.image_11_select_pay2).visibility
                                       !=View.VISIBLE)
                               &&(requireView().findViewById<ImageView>(R.id.image_21_select_pay2).visibility
                                       !=View.VISIBLE)&&(requireView().findViewById<ImageView>(R.id.image_31_select_pay2).visibility
                               !=View.VISIBLE)){
                           ToastUtils.showShort("请选择你最讨厌的!")
                           return
                       }

                       // If mActivity is null, the tap does nothing.
                       mActivity?.let { mActi ->
                           val bundle = Bundle()
                           // Passes on the bean received from the previous step under the same
                           // key, so the next step can read it the same way.
                           bundle.putParcelable("registerBean", userProfileBean)
                           Navigation.findNavController(mActi, R.id.nav_main_fragment).navigate(R.id.registerStepPayLastFragment,bundle)
                       }
                   }
               })
           }

       }

    }

    /**
     * Sets all three check images and all three covers to INVISIBLE rather than GONE. This keeps
     * their layout space, so the option grid does not shift when a marker appears or disappears.
     */
    private fun touchSelectTag(){
        requireView().findViewById<ImageView>(R.id.image_11_select_pay2).also {
            it.visibility =View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.image_21_select_pay2).also {
            it.visibility =View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.image_31_select_pay2).also {
            it.visibility =View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.image_cover_1_select_pay2).also {
            it.visibility =View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.image_cover_2_select_pay2).also {
            it.visibility =View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.image_cover_3_select_pay2).also {
            it.visibility =View.INVISIBLE
        }
    }

    /**
     * 初始化步骤显示
     */
    private fun initStepShow(step:Int) {

        // Gives step_pay_1 through step_pay_3 the same step icon and labels the second and third
        // as "2" and "3". Each step view is an included layout with its own app_login_step and
        // app_login_step_text children, so every lookup searches inside that step view.
        requireView().findViewById<View>(R.id.step_pay_1).apply {
            findViewById<ImageView>(R.id.app_login_step).also {
                it.setImageResource(R.drawable.login_steps_02)
            }
        }
        requireView().findViewById<View>(R.id.step_pay_2).apply {
            findViewById<ImageView>(R.id.app_login_step).also {
                it.setImageResource(R.drawable.login_steps_02)
            }
        }
        requireView().findViewById<View>(R.id.step_pay_3).apply {
            findViewById<ImageView>(R.id.app_login_step).also {
                it.setImageResource(R.drawable.login_steps_02)
            }
        }

        requireView().findViewById<View>(R.id.step_pay_2).apply {
            findViewById<TextView>(R.id.app_login_step_text).also {
                it.text ="2"
            }
        }
        requireView().findViewById<View>(R.id.step_pay_3).apply {
            findViewById<TextView>(R.id.app_login_step_text).also {
                it.text="3"
            }
        }
    }




    /**
     * 获取设备唯一标识
     */
    private fun getAndroidID(): String {
        // Takes the application from BaseApplication rather than from this fragment's context.
        return HttpUtil.getUniqueId(BaseApplication.instance.application)
    }
    /**
     * 获取设备品牌
     */
    private fun getDeviceBrand(): String {
        return Build.BRAND
    }
    /**
     * 获取系统版本号
     * @return 手机系统版本号
     */
    private fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }
    /**
     * 获取设备型号
     * @return 手机设备型号
     */
    private fun getSystemModel(): String {
        return Build.MODEL
    }
    /**
     * Layout inflated for this fragment; every id looked up above must exist in it.
     */
    override fun getLayout(): Int {
        return R.layout.app_fragment_register_step_pay4
    }
}
