/*
 * Shows a web page in an HtmlFragment placed in htmlFrame, taking the page address either straight
 * from the "url" extra or, when a nonzero "log" extra is given, from the view model's url
 * LiveData. The "isHideToolbar" extra decides both immersive mode and toolbar visibility. The
 * companion start overloads build the intents that carry these extras.
 */
package com.quarolix.base.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.quarolix.base.R
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.oss.Config
import com.quarolix.base.ui.fragment.HtmlFragment
import com.quarolix.base.ui.vm.H5ViewModel
import com.quarolix.base.utils.XUtils
import kotlinx.android.synthetic.main.base_activity_html.*

class HtmlActivity : MvvmActivity<H5ViewModel>() {

    override fun getViewModelClass(): Class<H5ViewModel> {
        return H5ViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.base_activity_html
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag defaults to true, so any launch that omits it gets immersive mode and no
        // toolbar. Immersion is applied before super.onCreate, but the toolbar is only touched
        // after it.
        val isHideToolbar = intent.getBooleanExtra("isHideToolbar", true)
        if (isHideToolbar) {
            ImmersionUtil.setImmersion(this)
        }
        super.onCreate(savedInstanceState)
        toolbar.visibility = if (isHideToolbar) View.GONE else View.VISIBLE
    }

    override fun initEventAndData() {
        toolbar.title = intent.getStringExtra("title")


        toolbar.setNavigationOnClickListener {
            finish()
        }

        // A log of 0 means no page type was given, so the direct "url" extra is used instead.
        val log = intent.getIntExtra("log", 0)
        if (log != 0) {
            // The page path for this log type is loaded by the view model
            mViewModel.getUrl(log)
            // Every emission replaces the fragment, so a later value reloads the frame with a new
            // page. The path is appended to Config.HTML_URL with no separator added: base "B" and
            // path "p/x" give "Bp/x".
            mViewModel.url.observe(this, Observer {
                val url = String.format("%s%s", Config.HTML_URL, it)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.htmlFrame,
                        HtmlFragment.newInstance(url)
                    )
                    .commit()

            })

        } else {
            // With no "url" extra nothing is loaded and the frame stays empty.
            val url = intent.getStringExtra("url")
            if (url != null) {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.htmlFrame,
                        HtmlFragment.newInstance(url)
                    )
                    .commit()
            }

        }

    }


    companion object {
        /**
         * Sends a title and a page type but no toolbar flag, so the toolbar is hidden by the
         * default. A null context starts nothing and returns null.
         */
        @JvmStatic
        fun start(context: Context?, title: String = "", log: Int = 0) =
            context?.let {
                val intent = Intent(context, HtmlActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("log", log)
                it.startActivity(intent)
            }


        /**
         * Opens a page type with the toolbar hidden explicitly and no title.
         */
        @JvmStatic
        fun start(context: Context?, log: Int = 0) =
            context?.let {
                val intent = Intent(context, HtmlActivity::class.java)
                intent.putExtra("log", log)
                intent.putExtra("isHideToolbar", true)
                it.startActivity(intent)
            }


        /**
         * Always opens page type 3 and forwards showVipPop as an extra.
         */
        @JvmStatic
        fun start(context: Context?, showVipPop: Boolean = false) =
            context?.let {
                val intent = Intent(context, HtmlActivity::class.java)
                intent.putExtra("log", 3)
                intent.putExtra("showVipPop", showVipPop)
                intent.putExtra("isHideToolbar", true)
                it.startActivity(intent)
            }


        /**
         * Opens a direct address. Whether the toolbar is shown depends on that address.
         */
        @JvmStatic
        fun start(context: Context?, url: String? = null, title: String = "") = context?.let {
            val intent =
                Intent(context, HtmlActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // Pages under the app's own base URL hide the toolbar
            intent.putExtra("isHideToolbar", url?.contains(XUtils.getBaseUrl()))
            it.startActivity(intent)
        }

    }
}
