/*
 * Abstract activity base bound to ChoseQueenViewModel. Its static start, callable from Java, has
 * an empty body.
 */
package com.quarolix.order.list

import android.content.Context
import com.quarolix.base.mv.mvvm.MvvmActivity

abstract class OrderAutoTimeActivity : MvvmActivity<ChoseQueenViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context, targetId: String, chatName: String) {

        }
    }
}
