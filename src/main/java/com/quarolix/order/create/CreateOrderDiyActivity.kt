package com.quarolix.order.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.utils.XUtils
import com.quarolix.order.R

/**
 * Opened (request 666) when every theme slot is full: the user types a custom theme, which goes
 * back in pro_txt of the "orderInfo" result.
 */
class CreateOrderDiyActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.order_activity_create_order_diy

    override fun initEventAndData() {
        val orderInfo = intent.getParcelableExtra<OrderInfo>("orderInfo") ?: OrderInfo()
        val etTheme = findViewById<EditText>(R.id.etTheme)
        etTheme.setText(orderInfo.pro_txt)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<View>(R.id.btnSure).setOnClickListener {
            val text = etTheme.text.toString()
            if (XUtils.checkSensitiveWords(text)) {
                ToastUtils.showShort("包含敏感词,请重新输入")
                return@setOnClickListener
            }
            orderInfo.pro_txt = text
            setResult(Activity.RESULT_OK, Intent().putExtra("orderInfo", orderInfo))
            finish()
        }
    }
}
