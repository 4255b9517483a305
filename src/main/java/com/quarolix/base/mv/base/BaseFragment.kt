/*
 * Base fragment that stores its AppCompatActivity host while attached, inflates getLayout in
 * onCreateView and runs initEvent once per created view. If the host implements
 * BackHandleInterface, the fragment registers itself in every onStart. The host then sends back
 * presses first to the onBackPressed of the fragment that started most recently. Loading dialogs
 * use DialogUtil with the host's fragment manager and close on pause.
 */
package com.quarolix.base.mv.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.quarolix.base.utils.DialogUtil

/**
 * <html lang="zh">
 * <head>
 * <meta charset="unicode"/>
 * </head>
 * <body>
 * <p>
 * Fragment
 * </p>
 * </body>
 * </html>
 */
abstract class BaseFragment : Fragment() {

    /**
     * 当前Activity
     */
    var mActivity: AppCompatActivity? = null
        protected set

    /**
     * 上下文
     */
    private var mContext: Context? = null

    /**
     * 布局
     */
    protected lateinit var mView: View

    /**
     * 返回键
     */
    private var backHandleInterface: BackHandleInterface? = null

    /************************************************生命周期调用函数************************************************************/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an AppCompatActivity throws ClassCastException.
        mActivity = context as AppCompatActivity
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
        mContext = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A host that does not implement BackHandleInterface never receives this fragment's back
        // handling.
        if (activity is BackHandleInterface) {
            backHandleInterface = activity as BackHandleInterface
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no parent, the layout params written on the layout's root element are not applied.
        mView = inflater.inflate(getLayout(), null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    override fun onStart() {
        super.onStart()
        if (backHandleInterface != null) {
            // This runs on every start, for example when coming back from the back stack, so this
            // fragment becomes the current one again.
            backHandleInterface!!.onSelectedFragment(this)
        }
    }

    /************************************************生命周期调用函数************************************************************/

    /**
     * 获取布局的LayoutID
     */
    protected abstract fun getLayout(): Int

    private var isHasLoadOnce = false
    private fun initView() {
        if (!isHasLoadOnce) {
            // initEvent runs only while the flag is false, which is once per created view.
            initEvent()
            isHasLoadOnce = true
        }
    }

    /**
     * 初始化控件，网络请求等等
     */
    protected abstract fun initEvent()

    override fun onDestroyView() {
        super.onDestroyView()
        // The flag is reset so that a view recreated after onDestroyView runs initEvent again.
        isHasLoadOnce = false
    }

    /**
     * fragment的返回键处理事件，
     * 如果Fragment中有监听返回键需要重写该方法，否则无法监听返回键，activity默认退出
     *
     * @return 是否拦截返回键
     */
    open fun onBackPressed(): Boolean {
        // Return true to consume the press; the default false lets the activity handle it.
        return false
    }

    /**
     * 弹窗
     */
    fun showLoading(autoHide: Boolean = true) {
        if (mActivity == null) {
            return
        }
        DialogUtil.showLoading(mActivity!!.supportFragmentManager, autoHide)
    }

    fun hideLoading() {
        DialogUtil.hideLoading()
    }

    /** Shows msg in a toast with view (e.g. an icon) above it; does nothing while detached. */
    fun showToast(msg: String, view: View) {
        // While detached, no toast is shown.
        val ctx = mActivity ?: return
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(view)
            addView(TextView(ctx).apply { text = msg })
        }
        // The given view sits above the message, and both are centred.
        Toast(ctx).apply { setView(layout); duration = Toast.LENGTH_SHORT }.show()
    }

    /** Finds a view of this fragment's layout by id. */
    fun <T : View> getView(id: Int): T = requireView().findViewById(id)
}
