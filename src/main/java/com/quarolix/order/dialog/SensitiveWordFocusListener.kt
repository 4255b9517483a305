/*
 * Shows a short toast when a text view loses focus while its text contains a sensitive word; the
 * input itself is left unchanged.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.utils.XUtils

internal object SensitiveWordFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v is TextView && !hasFocus && XUtils.checkSensitiveWords(v.text.toString())) {
            ToastUtils.showShort("包含敏感词,请重新输入")
        }
    }
}
