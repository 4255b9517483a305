/*
 * Handles the confirm button on the order detail page. It checks that the page has candidates and
 * at least one checked user. When pro_type is 0, it refuses a selection larger than the required
 * number. It then joins the chosen uids and sends them to confirmOrder with an MD5 of "noPassword"
 * plus the current uid. On success the ConfirmOrder is stored on the fragment and handed on; on
 * failure the page reloads.
 */
package com.quarolix.order.detail

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5

class ConfirmSelectionClickListener  (val fragment: OrderDetailFragment):View.OnClickListener {
    override fun onClick(v: View?) {
        // This is true only when the adapter data is null or empty and data_all is an empty list;
        // a null applyList or data_all makes the == true test false, so the page is not treated as
        // empty.
        val emptySelect = fragment.mAdapter.data.isNullOrEmpty()
                && fragment.applyList?.data_all?.isEmpty() == true

        if (!emptySelect && fragment.checkIds.isNotEmpty()) {


            // Elvis binds tighter than >, so with pro_type 0, number 2 and three checked users, 3
            // > 2 shows the alert and stops. A missing number counts as 0.
            if (fragment.pro_type != null && fragment.pro_type == 0 && fragment.checkIds.size > fragment.applyList?.items?.number?:0) {

                //所选人数超过需求人数时提示
                v?.context?.let {
                    DialogUtil.showAlertDialog(
                        it,
                        "提示",
                        "你选择的对象人数为" + fragment.checkIds.size + "，超过了需求人数" + fragment.applyList?.items?.number
                    )
                }
                return@onClick
            }

            //将checkIds的uid拼接为逗号分隔的字符串

            val sb = StringBuffer()

            // For uids 12 and 34 the loop builds "12,34," with a trailing comma after the last
            // uid.
            for (i in fragment.checkIds.indices) {
                val targetUser = fragment.checkIds[i]
                sb.append(targetUser.uid)
                sb.append(",")
            }

            //确定所选
            fragment.mViewModel?.confirmOrder(
                orderId = fragment.orderInfo.id,
                confirm_uid = sb.toString(),
                CallBack.Builder({ confirmOrder: ConfirmOrder ->

                    //存储 ConfirmOrder 信息到fragment中（临时）
                    fragment.tempConfirmOrder = confirmOrder

                    // The stored copy is set before confirmOrderSuccess runs, so that method can
                    // rely on tempConfirmOrder already holding the same object.
                    fragment.confirmOrderSuccess(confirmOrder)

                },
                    {
                        //请求失败
                        fragment.hideLoading()
                        // Reloading after a failed confirm refreshes the detail and list from the
                        // server.
                        fragment.loadData()

                    }),
                MD5.getStringMD5("noPassword" + UserUtil.getUid())
            )

        } else {
            // Reached when there is nothing to choose from or no user is checked.
            ToastUtils.showShort("请选择约会对象！")
        }
    }

}
