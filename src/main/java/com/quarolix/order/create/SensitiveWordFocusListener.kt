/*
 * When a text view loses focus and XUtils.checkSensitiveWords returns true for its text, shows a
 * short toast. Other views are ignored.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.utils.XUtils

object SensitiveWordFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v is TextView) {
            if (!hasFocus && XUtils.checkSensitiveWords(v.text.toString())) {
                ToastUtils.showShort("包含敏感词,请重新输入")
            }
        }
    }
}
