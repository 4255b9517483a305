/*
 * Re-enables the clicked attention button whatever the response holds, including null; neither the
 * parent nor the response body is read.
 */
package com.quarolix.home.ui.activity

import android.view.View

import com.quarolix.base.bean.BaseBean

internal class AttentionResultHandler(
    private val parent: AttentionClickListener,
    private val clickedView: View
) : Function1<BaseBean<Boolean>?, Unit> {
    override fun invoke(it: BaseBean<Boolean>?) {
        clickedView.isEnabled = true
    }
}
