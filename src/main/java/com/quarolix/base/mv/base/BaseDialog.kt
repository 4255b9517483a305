/*
 * Base DialogFragment whose fluent setters store window settings that are applied later. The style
 * is read in onCreate, and the getLayout layout is inflated into mView in onCreateView.
 * initEventAndData runs once the view exists, and initParams writes dim, gravity, size, animation,
 * a transparent background and cancelability into the dialog window on every onStart. Setters
 * therefore take effect at the next onStart, except setStyle, which must come before onCreate.
 * Loading dialogs go through DialogUtil with the host's fragment manager and are hidden on pause,
 * dismiss and cancel.
 */
package com.quarolix.base.mv.base

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.quarolix.base.R
import com.quarolix.base.utils.DialogUtil

/**
 * <html lang="zh">
 * <head>
 * <meta charset="unicode"/>
 * </head>
 * <body>
 * <p>
 * Dialog
 * </p>
 * </body>
 * </html>
 */
abstract class BaseDialog : DialogFragment(), DialogInterface {
    /**
     * 当前Activity
     */
    var mActivity: AppCompatActivity? = null
        protected set

    /**
     * 上下文
     */
    protected var mContext: Context? = null

    /**
     * 布局
     */
    lateinit var mView: View
        /**
         * mView is assigned in onCreateView; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        protected set

    /** The inflated layout: a non-null form of Fragment.getView for subclasses and their helpers. */
    @get:JvmName("getLayoutView")
    val view: View get() = mView

    /**
     * 宽高
     */
    private var mWidth = 0
    /**
     * Width and height are in dp. A width of 0 means screen width minus both margins, and a height
     * of 0 means WRAP_CONTENT.
     */
    private var mHeight = 0

    /**
     * 间距
     */
    private var mMargin = 0

    /**
     * 背景
     */
    private var mDimAmount = 0.5f

    /**
     * 显示位置
     */
    private var mGravity = Gravity.CENTER

    /**
     * 动画
     */
    private var mAnimStyle = R.style.dialog_anim_in_center

    /**
     * 样式
     */
    private var mStyle: Int = R.style.base_dialog_style

    /**
     * 是否可以取消dialog 点击其它区域时或者触摸返回键时
     */
    private var mOutCancel = true

    /************************************************生命周期调用函数************************************************************/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other context throws ClassCastException.
        mActivity = context as AppCompatActivity
        mContext = context
    }

    /**
     * mStyle is read here, so setStyle(Int) must be called before the fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before the dialog window is created.
        setStyle(STYLE_NO_TITLE, mStyle)
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        // Both are cleared so that showLoading and initParams do nothing after detach.
        mActivity = null
        mContext = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The container supplies layout parameters, but the view is not attached to it here.
        mView = inflater.inflate(getLayout(), container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is called after the view exists, so findView works inside initEventAndData.
        initEventAndData()
    }

    override fun onStart() {
        super.onStart()
        // Window settings are applied after super.onStart, when the dialog window exists, and
        // again on each later start.
        initParams()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideLoading()
        if (dismissListener != null) {
            // The listener receives this fragment as the DialogInterface.
            dismissListener!!.onDismiss(this)
        }
    }

    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    /************************************************属性设置************************************************************/

    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * 获取布局的LayoutID
     */
    protected abstract fun getLayout(): Int

    /**
     * 初始化控件，网络请求等等
     */
    protected abstract fun initEventAndData()

    /**
     * 初始化参数
     */
    private fun initParams() {
        if (mActivity == null) {
            return
        }
        setStyle(STYLE_NO_TITLE, mStyle)
        // The dialog is non-null only when this fragment is shown as a dialog, which this line
        // requires.
        val params = dialog!!.window
        if (params != null) {
            val p = params.attributes
            // 半透明
            p.dimAmount = mDimAmount
            // 显示位置
            p.gravity = mGravity
            // 宽度：未设置时为屏幕宽度减去两侧间距
            if (mWidth == 0) {
                // For example, a 1080 px screen with a 16 dp margin at density 3 gives 48 px per
                // side, so the width is 1080 - 96 = 984 px. mMargin is used only here.
                p.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(mMargin.toFloat()) * 2
            } else {
                // An explicit width is in dp, so 300 dp at density 3 gives 900 px, and the margin
                // is ignored.
                p.width = SizeUtils.dp2px(mWidth.toFloat())
            }
            // 高度：未设置时自适应内容
            if (mHeight == 0) {
                p.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                p.height = SizeUtils.dp2px(mHeight.toFloat())
            }
            // 设置动画
            if (mAnimStyle != 0) {
                // A value of 0 leaves the window animation from the theme.
                params.setWindowAnimations(mAnimStyle)
            }
            // 透明背景
            params.setBackgroundDrawableResource(android.R.color.transparent)
            // Writing the attributes back pushes the changed values to the window.
            params.attributes = p
        }
        // 点击外部可取消
        isCancelable = mOutCancel
    }

    /**
     * 设置背景透明度
     */
    fun setDimAmout(dimAmount: Float): BaseDialog {
        mDimAmount = dimAmount
        return this
    }

    /**
     * 设置显示类型，默认居中
     */
    fun setGravity(gravity: Int): BaseDialog {
        mGravity = gravity
        // BOTTOM and TOP also replace the animation, so setAnimStyle must come after setGravity to
        // win. Other gravities keep the current animation.
        if (gravity == Gravity.BOTTOM) {
            mAnimStyle = R.style.dialog_anim_in_bottom
        }
        if (gravity == Gravity.TOP) {
            mAnimStyle = R.style.dialog_anim_in_top
        }
        return this
    }

    /** Property form of setGravity / setMargin, as the dialogs' init blocks use them. */
    var gravity: Int
        get() = mGravity
        set(value) { setGravity(value) }
    /**
     * The property setters call setGravity and setMargin, so assigning gravity also switches the
     * animation.
     */
    var margin: Int
        get() = mMargin
        set(value) { setMargin(value) }

    /**
     * The cast is unchecked, so a wrong T fails only where the result is used, and a missing id
     * yields null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findView(id: Int): T = mView.findViewById<View>(id) as T

    fun <T : View?> finds(id: Int): T = findView(id)

    /**
     * 设置宽高（0默认值）
     */
    fun setSize(width: Int, height: Int): BaseDialog {
        // Both values are in dp, and 0 restores the defaults described at mWidth.
        mWidth = width
        mHeight = height
        return this
    }

    /**
     * 结合 setSize(0,0) 使用
     */
    fun setMargin(margin: Int): BaseDialog {
        // The margin affects the width only when the width set through setSize is 0.
        mMargin = margin
        return this
    }

    /**
     * 设置样式
     */
    fun setStyle(style: Int): BaseDialog {
        // This must be called before onCreate, where mStyle is read.
        mStyle = style
        return this
    }

    /**
     * 设置动画
     */
    fun setAnimStyle(style: Int): BaseDialog {
        // A value of 0 skips setWindowAnimations in initParams.
        mAnimStyle = style
        return this
    }

    /**
     * 设置点击外部是否可取消和返回键是否可取消
     */
    fun setOutCancel(outCancel: Boolean): BaseDialog {
        // This is applied in onStart through isCancelable; false blocks both the back key and
        // outside touches.
        mOutCancel = outCancel
        return this
    }

    /************************************************显示加载************************************************************/
    open fun show(manager: FragmentManager) {
        try {
            // Each show uses the current time in ms as its tag. Any exception, such as one thrown
            // after the host saved its state, is swallowed, and the dialog is simply not shown.
            super.show(manager, System.currentTimeMillis().toString())
        } catch (e: Exception) {
        }
    }

    /**
     * 弹窗
     */
    fun showLoading(autoHide: Boolean = true) {
        // Does nothing once detached.
        if (mActivity == null) {
            return
        }
        DialogUtil.showLoading(mActivity!!.supportFragmentManager, autoHide)
    }

    fun hideLoading() {
        DialogUtil.hideLoading()
    }

    fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener?): BaseDialog {
        this.dismissListener = dismissListener
        return this
    }

    override fun cancel() {
        // Hides the loading dialog first. dismiss then triggers onDismiss, which hides it again
        // and notifies the listener.
        hideLoading()
        dismiss()
    }
}
