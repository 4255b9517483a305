/*
 * Moves checked applicants from the adapter into the activity's backup list, applyListPre, and
 * only when pro_type is 0. It first checks the backup count and the backup-plus-selected count
 * against vip_num, and shows a VIP dialog instead when either is over. After a move it copies
 * summary fields across, clears checkIds, updates the btnPre counter and refreshes the adapter.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.ui.dialog.VipDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.order.R

class SelectClickListener(
	private val activity: ChoseQueenActivity
) : View.OnClickListener {

	override fun onClick(v: View?) {
		val pro_type = activity.pro_type
		if (pro_type == null || pro_type != 0) return

		val applyList = activity.applyList ?: return
		val data_all_size = activity.applyListPre?.data_all?.size ?: 0
		val checkIds_size = activity.checkIds.size + data_all_size
		// For example, with vip_num 5, 3 backups and 3 selected give 6 > 5, so the limit dialog
		// opens, while 3 backups and 2 selected pass.
		if (data_all_size >= applyList.vip_num || checkIds_size > applyList.vip_num) {
			// Level 0 offers to open VIP and level 3 only reports the limit. Any other level
			// offers an upgrade, and the VipDialog callback reloads data.
			if (applyList.vip_level == 0) {
				//提示去开通 会员
				DialogUtil.showAlertDialog(
					activity, "提示", "开通VIP即可加入备选", "去开通", "取消",
					listener = { dialog, which ->
						if (which == DialogInterface.BUTTON_POSITIVE) {
							VipDialog.newInstance { activity.loadData() }.show(activity.supportFragmentManager)
						}
						dialog.dismiss()
					})
				return
			} else if (applyList.vip_level == 3) {
				//提示备选人数已达上限
				DialogUtil.showAlertDialog(activity, "提示", "备选人数已达上限")
				return
			} else {
				//提示升级 会员
				DialogUtil.showAlertDialog(
					activity, "提示", "升级VIP可加入更多备选", "去升级", "取消",
					listener = { dialog, which ->
						if (which == DialogInterface.BUTTON_POSITIVE) {
							VipDialog.newInstance { activity.loadData() }.show(activity.supportFragmentManager)
						}
						dialog.dismiss()
					})
				return
			}
		}

		// The backup list is created on the first move with the current items; later calls only
		// refresh the copied fields.
		if (activity.applyListPre == null) {
			activity.applyListPre = ApplyList()
			activity.applyListPre?.items = applyList.items
			activity.applyListPre?.data_all = ArrayList()
		}
		activity.applyListPre?.apply_count = applyList.apply_count
		activity.applyListPre?.is_free = applyList.is_free
		activity.applyListPre?.out_date = applyList.out_date
		activity.applyListPre?.vip_num = applyList.vip_num
		getBeXXan(activity.mAdapter.data, activity.applyListPre?.data_all)
		activity.checkIds.clear()
		activity.findViewById<TextView>(R.id.tvPrice).visibility = View.INVISIBLE
		if (!activity.applyListPre?.data_all.isNullOrEmpty()) {
			activity.findViewById<MaterialButton>(R.id.btnPre).visibility = View.VISIBLE
			activity.findViewById<MaterialButton>(R.id.btnPre).text =
				String.format("备选%d/%d人", activity.applyListPre?.data_all?.size, applyList.vip_num)
		}
		activity.mAdapter.notifyDataSetChanged()
	}

	/**
	 * 把选中的 user 移入备选列表，并从待选列表中移除
	 * @param users 待选择的
	 * @param checkUsers 选中了的
	 */
	private fun getBeXXan(users: MutableList<ApplyList.ApplyUser>, checkUsers: MutableList<ApplyList.ApplyUser>?) {
		// Removing through the iterator lets the list shrink during the loop. Checked users end up
		// only in checkUsers, or are dropped if it is null.
		val iterator = users.iterator()
		while (iterator.hasNext()) {
			val user = iterator.next()
			if (user.isCheck) {
				checkUsers?.add(user)
				iterator.remove()
			}
		}
	}

}
