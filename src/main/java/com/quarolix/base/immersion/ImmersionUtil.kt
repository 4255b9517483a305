/*
 * Applies status bar and navigation bar settings to an activity window and shifts a view down by
 * the status bar height, or by the notch height when that is larger. setImmersion sets full-screen
 * or forced non-full-screen flags, builds the system UI visibility flags and colours the status
 * bar. When asked, it also pads the content frame through setPaddingSmart. setPaddingSmart and
 * clearPaddingSmart form a pair: the second subtracts the same amount the first added, so they
 * should run on the same device state and in that order.
 */
package com.quarolix.base.immersion

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils

/**
 * 沉浸式顶部，底部按需【敏捷调用】封装
 */
object ImmersionUtil {

    /**
     * 沉浸式顶部，底部【敏捷调用入口】
     *
     * @param isFullScreen     是否全屏
     * @param isAddTopPadding  是否为内容区域添加状态栏高度的顶部间距
     * @param isHideNavigation 是否隐藏底部虚拟按键区域
     */
    @JvmStatic
    fun setImmersion(
        activity: AppCompatActivity,
        isFullScreen: Boolean = false,
        isAddTopPadding: Boolean = false,
        isHideNavigation: Boolean = false
    ) {
        // A window feature can only be requested before content is added, so setImmersion must run
        // before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (isFullScreen) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Cutout mode exists from API 28. SHORT_EDGES lets the full-screen layout extend into
            // the cutout area along the short edges of the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NotchInScreenUtil.hasNotchInScreen(activity, activity.window)) {
                activity.window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        } else {
            // Keeps the status bar shown even if the theme asks for full screen.
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar.
            // IMMERSIVE_STICKY matters when the navigation bar is hidden below: a swipe then shows
            // it only briefly.
            var uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            if (isHideNavigation) {
                uiOption = uiOption or (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
            }
            // The assignment replaces every flag previously set on the decor view rather than
            // adding to them.
            activity.window.decorView.systemUiVisibility = uiOption
            // statusBarColor only takes effect while this flag is set.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = Color.WHITE // 状态栏沉浸，黑色状态栏统一修改为白色状态栏
        } else {
            // 让状态栏和虚拟按键透明
            activity.window.attributes.flags = activity.window.attributes.flags or (
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (isAddTopPadding) {
            // This may be null, in which case setPaddingSmart does nothing.
            val contentView: View? = activity.window.decorView.findViewById(android.R.id.content)
            setPaddingSmart(activity, contentView)
            // Below API 21 there is no statusBarColor, so a plain view of status bar height is
            // added to the decor view to fill the translucent status bar area.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && activity.window.decorView is ViewGroup) {
                // Android LOLLIPOP(5) 以下处理
                val decorView: ViewGroup = activity.window.decorView as ViewGroup
                val statusBarView = View(activity)
                val lp = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    BarUtils.getStatusBarHeight()
                )
                statusBarView.setBackgroundColor(Color.RED) // 使状态栏设置为红色
                decorView.addView(statusBarView, lp)
            }
        }
    }

    /**
     * 设置留有状态栏的Padding
     *
     * 刘海屏时取刘海高度与状态栏高度中的较大值
     */
    @JvmStatic
    fun setPaddingSmart(context: Context?, view: View?) {
        // A null view leaves everything unchanged.
        if (view == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val lp: ViewGroup.LayoutParams? = view.layoutParams
            // The context must be an Activity; a null or any other context throws here.
            val activity = context as Activity
            val statusHeight = BarUtils.getStatusBarHeight()
            if (NotchInScreenUtil.hasNotchInScreen(context, activity.window)) {
                // 刘海高度
                var notchHeight = NotchInScreenUtil.getNotchSize(context)[1]
                // 处理未知的刘海屏尺寸
                if (notchHeight <= statusHeight) {
                    // This takes the larger value. With a 72 px status bar, a reported notch of 60
                    // px gives 72, and one of 90 px gives 90.
                    notchHeight = statusHeight
                }
                // 防止布局高度被状态栏挤占
                if (lp != null && lp.height > 0) {
                    // A fixed positive height grows by the same inset, so the area below the
                    // padding keeps its size: 200 px with a 72 px inset becomes 272 px.
                    // MATCH_PARENT and WRAP_CONTENT are negative and stay as they are.
                    lp.height += notchHeight
                }
                // The inset is added to the existing top padding, so a second call shifts the view
                // down again.
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop + notchHeight,
                    view.paddingRight,
                    view.paddingBottom
                )
            } else {
                // 防止布局高度被状态栏挤占
                if (lp != null && lp.height > 0) {
                    // This is the same growth as the notch branch, using the plain status bar
                    // height.
                    lp.height += statusHeight
                }
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop + statusHeight,
                    view.paddingRight,
                    view.paddingBottom
                )
            }
        }
    }

    /**
     * [清除]留有状态栏的Padding
     */
    @JvmStatic
    fun clearPaddingSmart(view: View) {
        // Removes the status bar height, or the larger notch height on a notch screen, from the
        // fixed height and the top padding. It reverses only a shift of that same size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val lp: ViewGroup.LayoutParams? = view.layoutParams
            var topHeight = BarUtils.getStatusBarHeight()
            val context = view.context
            // A context that is not an Activity skips the notch check and uses the status bar
            // height alone.
            if (context is Activity && NotchInScreenUtil.hasNotchInScreen(context, context.window)) {
                val notchHeight = NotchInScreenUtil.getNotchSize(context)[1]
                if (notchHeight > topHeight) {
                    topHeight = notchHeight
                }
            }
            if (lp != null && lp.height > 0) {
                // This reverses the earlier growth: 272 px minus a 72 px inset gives 200 px again.
                lp.height -= topHeight
            }
            // The inset is subtracted without checks, so without a prior setPaddingSmart the top
            // padding ends below its starting value.
            view.setPadding(
                view.paddingLeft,
                view.paddingTop - topHeight,
                view.paddingRight,
                view.paddingBottom
            )
        }
    }

}
