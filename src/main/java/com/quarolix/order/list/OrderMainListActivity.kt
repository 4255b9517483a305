/*
 * Shows the order screen. It reads the stored user from the local database to decide between one
 * and two tabs of OrderListFragment in a ViewPager2, then picks the tab that opens first.
 * initEventAndData builds the tabs and keeps a per-day visit counter in SharedPreferences for the
 * make-money tip. It also subscribes to the "callReject" LiveDataBus event, which shows an alert
 * dialog. showOrderPage then selects the start tab; for users whose sex is not 1 it waits for the
 * view model's count request to return.
 */
package com.quarolix.order.list

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.quarolix.base.bean.order.OrderGoingNewBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.order.R

import kotlinx.android.synthetic.main.order_activity_main_list.*

import java.util.Calendar

class OrderMainListActivity : MvvmActivity<OrderListViewModel>() {

    override fun getLayout(): Int {
        return R.layout.order_activity_main_list
    }

    override fun getViewModelClass(): Class<OrderListViewModel> {
        return OrderListViewModel::class.java
    }

    override fun initEventAndData() {
        // showCount counts joinType 1 visits, and showCountDay stores the day of year they belong
        // to, so the count can start over on a new day.
        val spInfo = getSharedPreferences("dataInfo", Context.MODE_PRIVATE)
        var showCount = spInfo.getInt("showCount", 0)
        var showCountDay = spInfo.getInt("showCountDay", 0)
        val nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // status defaults to 2 and later chooses the start tab; joinType defaults to 0, and only 1
        // takes part in the counter and tip logic.
        val status = intent.getIntExtra("status", 2)
        val joinType = intent.getIntExtra("joinType", 0)
        toolbarOrderMain.setNavigationOnClickListener {
            finishAfterTransition()
        }
        toolbarOrderMain.title = "我的订单(进行中)"
        // Reset when the stored day is not today; e.g. stored day 40 and today 41 give showCount 0
        // and showCountDay 41.
        if (joinType == 1 && nowDay != showCountDay) {
            showCount = 0
            showCountDay = nowDay
        }
        // If no user is stored, titles stays empty, so the pager gets no pages and showOrderPage
        // is never called.
        var titles = arrayOf<String>()
        val user = XDatabase.getAppDataBase(this)?.userDao()?.one()
        user?.let {
            if (it.sex != 1) {
                titles = arrayOf("进行中", "新订单")
                toolbarOrderMain.title = "订单中心"
                orderMakeMoney.visibility = View.VISIBLE
                // The tip shows while the count before this visit's increment is at most 3, so on
                // the first four joinType 1 visits of a day (counts 0 to 3); it hides itself after
                // 7000 ms.
                if (joinType == 1 && showCount <= 3) {
                    makeMoneyTips?.visibility = View.VISIBLE
                    makeMoneyTips?.postDelayed({
                        makeMoneyTips?.visibility = View.INVISIBLE
                    }, 7000)
                } else {
                    makeMoneyTips?.visibility = View.INVISIBLE
                }
            } else {
                titles = arrayOf("进行中")
                toolbarOrderMain.title = "我的订单(进行中)"
                orderMakeMoney.visibility = View.INVISIBLE
            }
        }
        // The inner apply is Kotlin's scope function on the editor and the outer apply() commits
        // asynchronously; the prefix increment stores the new value, e.g. 3 becomes 4.
        if (joinType == 1) {
            spInfo.edit().apply {
                putInt("showCount", ++showCount)
                putInt("showCountDay", showCountDay)
            }.apply()
        }
        // One fragment per title, each created with the same second argument 1, so page index
        // matches title index.
        val list = mutableListOf<OrderListFragment>()
        titles.forEach { title ->
            list.add(OrderListFragment.newInstance(title, 1))
        }
        // createFragment returns the prebuilt instances, so positions must stay within the list's
        // size.
        viewPagerOrderMain.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return list[position]
            }

            override fun getItemCount(): Int {
                return list.size
            }
        }
        tabLayoutOrderMain.setSelectedTabIndicatorColor(
            SkinManager.getInstance().getColor(
                R.color.colorAccent
            )
        )
        // Tabs take their labels from the same titles array that sized the fragment list, keeping
        // tab and page indices aligned.
        tabLayoutOrderMain.setupWithViewPager(viewPagerOrderMain, titles)
        // The observer is bound to this activity's lifecycle, and each event carries a user id.
        // Any button dismisses the dialog; only button code -666 opens the chat with that user.
        LiveDataBus.get("callReject", String::class.java).observe(
            this@OrderMainListActivity,
            Observer<String> { userId ->
                DialogUtil.showAlertDialog(
                    this@OrderMainListActivity,
                    "提示",
                    "她，还没有准备好，请稍后再拨！",
                    "稍后拨打",
                    "联系她",
                    listener = DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                        if (i == -666) {
                            JumpUtil.jumpChatActivity(userId, null)
                        }
                    }
                )
            })
        // The start tab is chosen only when a stored user with a sex value exists.
        user?.sex?.let { sex ->
            showOrderPage(sex, status, titles)
        }
        orderMakeMoney.setOnClickListener {
            JumpUtil.jumpOrderHowMoneyActivity()
        }
    }

    private fun showOrderPage(
        sex: Int,
        status: Int,
        titles: Array<String>
    ) {
            // Sex 1 has a single tab, so page 0 is selected without any request.
            if(sex == 1) {
                viewPagerOrderMain.setCurrentItem(0,false)
            }else{
                // When both counts are zero or both are positive, status alone decides: 2 opens
                // tab 0 and any other value opens tab 1.
                mViewModel.orderGoingCountAndNewCount(CallBack.Builder<OrderGoingNewBean>({ bean ->
                    if ((bean.newnum == 0 && bean.ongoingnum == 0)
                        || (bean.newnum > 0 && bean.ongoingnum > 0)
                    ) {
                        if (status == 2) {
                            viewPagerOrderMain.setCurrentItem(0, false)
                        } else {
                            viewPagerOrderMain.setCurrentItem(1, false)
                        }
                    } else if (status == 2) {
                        if (bean.ongoingnum > 0) {
                            viewPagerOrderMain.setCurrentItem(0, false)
                        } else if (bean.newnum > 0) {
                            viewPagerOrderMain.setCurrentItem(1, false)
                        } else {
                            viewPagerOrderMain.setCurrentItem(0, false)
                        }
                    } else {
                        if (bean.newnum > 0) {
                            viewPagerOrderMain.setCurrentItem(1, false)
                        } else if (bean.ongoingnum > 0) {
                            viewPagerOrderMain.setCurrentItem(0, false)
                        } else {
                            viewPagerOrderMain.setCurrentItem(1, false)
                        }
                    }
                }))
            }
    }

    companion object {
        /**
         * Launches with no extras, so status falls back to 2 and joinType to 0.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderMainListActivity::class.java))
        }
    }

}
