/*
 * Builds the order detail's applicant list from the latest apply result. It first records the
 * result and an effective order type on the fragment. It then copies each entry of the view
 * model's full applicant list into a new OrderInfo.TargetUser, and hands the whole list to the
 * fragment's adapter in a single setNewData call.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.user.ApplyList

class ApplyListAction(private val fragment: OrderDetailFragment) : (ApplyList?) -> Unit {
    override fun invoke(apply: ApplyList?) {
        // The order's type, as ChoseQueenActivity takes it: a one-person order of type 0 is handled
        // as type 2, so the price line counts at most one person.
        fragment.apply { applyList = apply; pro_type = if (apply?.items?.number == 1 && orderInfo.pro_type == 0) 2 else orderInfo.pro_type }
        // object_uid is a comma-separated string, so "12,34" gives ["12", "34"]; a null apply,
        // items or field gives an empty list.
        val objectUids = (apply?.items?.object_uid?.split(",") ?: emptyList<String>()).toList()
        val list = arrayListOf<OrderInfo.TargetUser>()
        // The rows come from the view model's data_all, while the apply argument supplies only the
        // uid filter and the person count.
        val applyList = fragment.mViewModel?.applyListData?.data_all
        // A null data_all leaves the adapter untouched, and an empty one replaces its data with an
        // empty list.
        applyList?.size?.let { size ->
            for (i in 0 until size) {
                if (fragment.orderInfo.pro_type == 1 && objectUids.isNullOrEmpty() && !fragment.findByIdFormArrayList(objectUids, applyList[i].uid)) continue
                // Fields are copied one by one, so a field added to TargetUser stays unset until
                // it is copied here too.
                val temp = OrderInfo.TargetUser()
                temp.uid = applyList[i].uid
                temp.header_version = applyList[i].header_version
                temp.age = applyList[i].age
                temp.sex = applyList[i].sex
                temp.weight = applyList[i].weight
                temp.height = applyList[i].height
                temp.nickname = applyList[i].nickname
                temp.experience = applyList[i].experience
                temp.server_level = applyList[i].server_level
                temp.vip_level = applyList[i].vip_level
                temp.lat_lon = applyList[i].lat_lon
                temp.goddess_real = applyList[i].goddess_real
                list.add(temp)
            }
            fragment.mAdapter.setNewData(list)
        }
    }
}
