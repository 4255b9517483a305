/*
 * Opens an order-creation screen whose navigation host switches to a video ordering fragment when
 * the theme, or else the order's first item, has ob_id "6". The companion start method checks and
 * prepares the OrderInfo, then launches the screen for result with request code 666.
 * initEventAndData reads the same "theme" and "orderInfo" extras back to pick the destination.
 */
package com.quarolix.order.create

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.order.R

/**
 * 创建-下单
 */
class CreateOrderDetailActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.order_activity_creat_order_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
    }

    override fun initEventAndData() {

        val theme: ThemeItem? = intent.getParcelableExtra("theme")

        val orderInfo: OrderInfo? = intent.getParcelableExtra("orderInfo")

        // Both checks must fail to stay on the default destination; a null theme, null orderInfo
        // or null first slot counts as not "6".
        if (theme?.ob_id != "6" && orderInfo?.items?.get(0)?.ob_id != "6") {
            //ob_id不为6时不跳转
            return
        }
        //ob_id为6时进入视频下单界面
        Navigation.findNavController(this, R.id.nav_main_fragment)
                .navigate(R.id.createOrderVideoFragment, bundleOf(
                        "pro_max_cover" to (theme?.pro_max_cover
                                ?: orderInfo?.items?.get(0)?.pro_max_cover)
                ))

    }

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.nav_main_fragment).navigateUp()
    }


    companion object {

        /**
         * 启动-下单
         */
        @JvmStatic
        fun start(context: BaseActivity?, theme: ThemeItem? = null, orderInfo: OrderInfo? = null) {

            // Only a server_level of exactly 0 blocks the launch; a null orderInfo or targetUser
            // passes this check.
            if (orderInfo?.targetUser?.server_level == 0) {
                ToastUtils.showShort("她还没有进行认证，暂时还不能约她哟！")
                return
            }
            //copy一个
            orderInfo?.items = arrayOfNulls<ThemeItem>(3).apply {
                // Copies the current items into a fresh three-slot array, so slots past the
                // existing items stay null and get(0) later reads the first copied item.
                var index = 0
                orderInfo?.items?.forEach {
                    this[index++] = it
                }
            }
            if (orderInfo != null) {
                orderInfo.clear2()
            }

            val intent = Intent(context, CreateOrderDetailActivity::class.java)
            intent.putExtra("theme", theme)
            intent.putExtra("orderInfo", orderInfo)
            context?.startActivityForResult(intent, 666)
        }
    }
}
