/*
 * Binds order records to list rows in two layouts, view type 0 and view type 1, on top of
 * BaseMultiItemQuickAdapter. Every bind runs the shared header-and-status pass first and then the
 * layout-specific pass. Each pass sets visibility and text for views that a recycled row may have
 * left in another state. The owning fragment is read throughout for the viewer's uid, the server
 * clock, the expiry offset and shared rendering helpers. Countdowns run on the row's Chronometer:
 * setChronometer turns a target time into whole seconds, and a wrapping tick listener counts them
 * down before handing off to a per-state listener.
 */
package com.quarolix.order.list

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.TimeUtil
import com.quarolix.order.R

import kotlin.jvm.internal.Ref

/**
 * Starts with no data; rows arrive later through the base adapter. The fragment supplies myUid,
 * which decides whether the viewer created an order, plus serverdate and outDate for the
 * countdowns and the helpers that render rich tips and addresses.
 */
class OrderListAdapter(val fragment: OrderListFragment) :
    BaseMultiItemQuickAdapter<OrderInfo, BaseViewHolder>(null) {

    /**
     * Registers the two view types; each item must report 0 or 1 so that a layout exists for it.
     */
    init {
        addItemType(0, R.layout.order_item_order_list_meet)
        addItemType(1, R.layout.order_item_order_list_video)
    }

    /**
     * The shared pass runs first so the type-specific pass can build on the rows it prepared. The
     * isMeet flag tells it to handle finishTips and the start/end window, which only the type 0
     * layout uses.
     */
    override fun convert(helper: BaseViewHolder, item: OrderInfo) {
        setComView(helper, item, helper.itemViewType == 0)
        when (helper.itemViewType) {
            1 -> {
                setVideoView(helper, item)
            }
            0 -> {
                setMeetView(helper, item)
            }
        }
    }

    /**
     * The opening steps undo whatever a recycled row may still carry: the previous countdown is
     * stopped, the bd badge and finish tip are hidden and the distance is cleared. Later branches
     * therefore only switch views back on.
     */
    private fun setComView(helper: BaseViewHolder, item: OrderInfo, isMeet: Boolean) {
        val view = helper.getView<Chronometer>(R.id.orderTime)
        view.stop()
        helper.setGone(R.id.bdGold, true)
        if (isMeet) {
            helper.setGone(R.id.finishTips, true)
        }
        helper.setText(R.id.tv_distance, "")
        fragment.setRichTips(helper, item.rich)
        // Viewer created the order. For types 1 the first target user is shown, which needs
        // user_all to be non-null with at least one entry; otherwise the header summarises
        // applicants or chosen users.
        if (fragment.myUid == item.user_uid) {
            if (item.types == 1) {
                setTargetUser(item.user_all!![0], helper)
            } else {
                // While status is 1 a placeholder head stands in for a user, and the name line
                // counts applicants of the requested sex. For example, apply_count 3 with sex_type
                // 1 uses the first format with 3 and 男生.
                if (item.status == 1) {
                    GlideApp.with(helper.itemView).load(R.drawable.order_head)
                        .into(helper.getView<ImageView>(R.id.head))
                    helper.setVisible(R.id.creditBg, false)
                    helper.setVisible(R.id.credit, false)
                    helper.setGone(R.id.sexFlag, true)
                    helper.setGone(R.id.userType, true)
                    helper.setGone(R.id.realityFlag, true)
                    if (item.apply_count > 0) {
                        helper.setText(
                            R.id.name,
                            String.format(
                                "%d名%s报名",
                                item.apply_count,
                                if (item.sex_type == 1) "男生" else "女生"
                            )
                        )
                    } else {
                        helper.setText(
                            R.id.name,
                            String.format("暂无%s报名", if (item.sex_type == 1) "男生" else "女生")
                        )
                    }
                } else {
                    // With exactly one chosen user that user is shown. With none or several, the
                    // placeholder is used and the name counts user_all, falling back to the second
                    // message when the list is null or empty.
                    if (item.user_all != null && item.user_all!!.size == 1) {
                        setTargetUser(item.user_all!![0], helper)
                    } else {
                        GlideApp.with(helper.itemView).load(R.drawable.order_head)
                            .into(helper.getView<ImageView>(R.id.head))
                        helper.setVisible(R.id.creditBg, false)
                        helper.setVisible(R.id.credit, false)
                        helper.setGone(R.id.sexFlag, true)
                        helper.setGone(R.id.userType, true)
                        helper.setGone(R.id.realityFlag, true)
                        helper.setText(
                            R.id.name,
                            if ((item.user_all?.size ?: 0) > 0) {
                                String.format(
                                    "已选择%d名%s",
                                    item.user_all?.size,
                                    if (item.sex_type == 1) "男生" else "女生"
                                )
                            } else {
                                String.format("未选择%s", if (item.sex_type == 1) "男生" else "女生")
                            }
                        )
                    }
                }
            }
        } else {
            // Viewer is not the creator. Anonymous orders hide every badge and use a fixed head;
            // in this branch sex_type 1 selects 女 and any other value selects 男.
            if (item.anonymous == 1) {
                GlideApp.with(helper.itemView).load(R.drawable.anonymous)
                    .into(helper.getView<ImageView>(R.id.head))
                helper.setVisible(R.id.creditBg, false)
                helper.setVisible(R.id.credit, false)
                helper.setGone(R.id.sexFlag, true)
                helper.setGone(R.id.userType, true)
                helper.setGone(R.id.realityFlag, true)
                helper.setText(
                    R.id.name,
                    String.format("一位不愿透露身份的%s生", if (item.sex_type == 1) "女" else "男")
                )
            } else {
                // Nothing is written to the header when user_all is null.
                if (item.user_all != null) {
                    setTargetUser(item.user_all!![0], helper)
                }
            }
        }
        // Each status branch decides the label, the countdown and both buttons. The chronometer is
        // made invisible whenever a fixed label is shown instead.
        if (item.status == 1) {
            // out_time 1 shows the expired label, and only the creator gets the reorder button.
            if (item.out_time == 1) {
                view.visibility = View.INVISIBLE
                helper.setVisible(R.id.status, true)
                helper.setText(R.id.status, "已失效")
                helper.setVisible(R.id.btnCancel, false)
                if (fragment.myUid == item.user_uid) {
                    helper.setVisible(R.id.btnMain, true)
                    helper.setText(R.id.btnMain, "再来一单")
                } else {
                    helper.setVisible(R.id.btnMain, false)
                }
            } else {
                helper.setVisible(R.id.status, false)
                // Counts down to outDate seconds after created_at; the sum is scaled to
                // milliseconds before setChronometer subtracts serverdate. The default tick
                // listener switches the row to the expired look when the count runs out.
                setChronometer(helper, (fragment.outDate + item.created_at) * 1000, "失效")
                helper.setVisible(R.id.btnCancel, true)
                // For types 1 the creator sees no main button, while anyone else can take the
                // order.
                if (item.types == 1) {
                    if (fragment.myUid == item.user_uid) {
                        helper.setGone(R.id.btnMain, true)
                    } else {
                        helper.setVisible(R.id.btnMain, true)
                        helper.setText(R.id.btnMain, "接单")
                    }
                } else {
                    // The creator sees a pick button labelled with the applicant count, e.g.
                    // apply_count 2 gives 选择(2)人; with no applicants the button is gone.
                    if (fragment.myUid == item.user_uid) {
                        if (item.apply_count > 0) {
                            helper.setVisible(R.id.btnMain, true)
                            helper.setText(R.id.btnMain, "选择(" + item.apply_count + ")人")
                        } else {
                            helper.setGone(R.id.btnMain, true)
                        }
                    } else {
                        // For another viewer, is_apply 0 means they have not applied, so cancel is
                        // hidden and the grab button shows. Once applied, cancel shows and the
                        // main button goes. In both cases a non-empty bd_txt fills the badge.
                        if (item.is_apply == 0) {
                            helper.setVisible(R.id.btnCancel, false)
                            helper.setVisible(R.id.btnMain, true)
                            helper.setText(R.id.btnMain, "抢单")
                            if (item.bd_txt != "") {
                                helper.setText(R.id.bdGold, item.bd_txt)
                                helper.setVisible(R.id.bdGold, true)
                            }
                        } else {
                            helper.setVisible(R.id.btnCancel, true)
                            helper.setGone(R.id.btnMain, true)
                            if (item.bd_txt != "") {
                                helper.setText(R.id.bdGold, item.bd_txt)
                                helper.setVisible(R.id.bdGold, true)
                            }
                        }
                    }
                }
            }
        } else if (item.status == 2) {
            // For status 2 the main button is visible by default, and later steps only retext or
            // hide it.
            helper.setVisible(R.id.btnMain, true)
            if (isMeet) {
                // The server clock is compared with the meeting window. Past end_time the row
                // shows the ended label; past start_time it counts to end_time; otherwise it
                // counts to start_time with cancel still offered.
                if (fragment.serverdate > item.end_time) {
                    view.visibility = View.INVISIBLE
                    helper.setVisible(R.id.status, true)
                    helper.setText(R.id.status, "已结束")
                    helper.setVisible(R.id.btnCancel, false)
                    // When the first chosen user has sex 1, a waiting tip and a contact button
                    // appear; any other case gets the finish button. Reading index 0 needs a
                    // non-empty list.
                    if (item.user_all != null) {
                        val user = item.user_all!![0]
                        if (user != null && user.sex == 1) {
                            helper.setVisible(R.id.finishTips, true)
                            helper.setText(
                                R.id.finishTips,
                                "  等待下单男性手动完成订单，或24小时后订单自动完成。"
                            )
                            helper.setText(R.id.btnMain, "联系他")
                        } else {
                            helper.setVisible(R.id.finishTips, false)
                            helper.setText(R.id.btnMain, "完成")
                        }
                    } else {
                        helper.setVisible(R.id.finishTips, false)
                        helper.setText(R.id.btnMain, "完成")
                    }
                } else {
                    if (fragment.serverdate > item.start_time) {
                        setChronometer(helper, item.end_time, "结束")
                        helper.setVisible(R.id.status, false)
                        helper.setVisible(R.id.btnCancel, false)
                        // Elvis binds tighter than ==, so this reads (size ?: 0) == 1: chat is
                        // offered only with exactly one chosen user.
                        if (item.user_all?.size ?: 0 == 1) {
                            helper.setText(R.id.btnMain, "聊天")
                        } else {
                            helper.setGone(R.id.btnMain, true)
                        }
                    } else {
                        setChronometer(helper, item.start_time, "开始")
                        helper.setVisible(R.id.status, false)
                        helper.setVisible(R.id.btnCancel, true)
                        if (item.user_all?.size ?: 0 == 1) {
                            helper.setText(R.id.btnMain, "聊天")
                        } else {
                            helper.setGone(R.id.btnMain, true)
                        }
                    }
                }
            } else {
                // For the other layout a fixed in-progress label shows with dial and cancel
                // buttons. They stay only when the first user exists and has sex 2; otherwise both
                // hide and a non-empty bd_txt fills the badge.
                view.visibility = View.INVISIBLE
                helper.setVisible(R.id.status, true)
                helper.setText(R.id.status, "进行中")
                helper.setVisible(R.id.btnCancel, true)
                helper.setText(R.id.btnMain, "拨号")
                val user = item.user_all?.get(0)
                if (item.user_all == null || user == null || user.sex != 2) {
                    helper.setVisible(R.id.btnMain, false)
                    helper.setVisible(R.id.btnCancel, false)
                    if (item.bd_txt != "") {
                        helper.setText(R.id.bdGold, item.bd_txt)
                        helper.setVisible(R.id.bdGold, true)
                    }
                }
            }
        } else if (item.status == 3) {
            // For status 3 the creator can reorder, while others lose the main button and see the
            // bd badge if its text is non-empty.
            view.visibility = View.INVISIBLE
            helper.setVisible(R.id.status, true)
            helper.setText(R.id.status, "已取消")
            helper.setVisible(R.id.btnCancel, false)
            if (fragment.myUid == item.user_uid) {
                helper.setVisible(R.id.btnMain, true)
                helper.setText(R.id.btnMain, "再来一单")
            } else {
                helper.setVisible(R.id.btnMain, false)
                if (item.bd_txt != "") {
                    helper.setText(R.id.bdGold, item.bd_txt)
                    helper.setVisible(R.id.bdGold, true)
                }
            }
        } else if (item.status == 4) {
            // For status 4, while is_eva is 0 the evaluate button shows for either role; after
            // that only the creator gets reorder. Status values other than 1 to 4 change nothing
            // in this section.
            view.visibility = View.INVISIBLE
            helper.setVisible(R.id.status, true)
            helper.setText(R.id.status, "已完成")
            helper.setVisible(R.id.btnCancel, false)
            if (item.is_eva == 0) {
                helper.setVisible(R.id.btnMain, true)
                helper.setText(R.id.btnMain, "评价")
            } else {
                if (fragment.myUid == item.user_uid) {
                    helper.setVisible(R.id.btnMain, true)
                    helper.setText(R.id.btnMain, "再来一单")
                } else {
                    helper.setVisible(R.id.btnMain, false)
                }
            }
        }
        // 支付倒计时
        if (item.right_pay == 1) {
            setChronometer(
                helper,
                item.pay_out_time * 1000,
                "取消",
                ComViewTickListener(item, helper)
            )
            helper.setVisible(R.id.btnMain, true)
            helper.setText(R.id.btnMain, "立即支付")
        }
    }

    private inner class ComViewTickListener constructor(private val item: OrderInfo, private val helper: BaseViewHolder) :
        Chronometer.OnChronometerTickListener {

        override fun onChronometerTick(chronometer: Chronometer) {
        }
    }

    /**
     * Strips the brackets from the list's toString, so a topic list [a, b] shows as a, b after the
     * prefix. The price line is built only when reward_price is non-null; otherwise the price view
     * is left untouched.
     */
    private fun setVideoView(helper: BaseViewHolder, item: OrderInfo) {
        helper.setText(
            R.id.themes, "主题：" + item.item.toString().replace("[", "").replace("]", "")
        )
        val rewardPrice = item.reward_price
        if (rewardPrice != null) {
            SpanUtils.with(helper.getView(R.id.price))
                .append("打赏：").append(rewardPrice).append(" ")
                .appendImage(R.drawable.base_ic_x_coin_ss, 2)
                .append("/分钟")
                .create()
        }
    }

    /**
     * Fills the type 0 row: topic, description, address, memo, time, head count and price.
     */
    private fun setMeetView(helper: BaseViewHolder, item: OrderInfo) {
        helper.setText(
            R.id.themes, "主题：" + item.item.toString().replace("[", "").replace("]", "")
        )
        // items must be non-empty because index 0 is read directly; its pro_info is shown when
        // present.
        val items = item.items
        val themeItem = items[0]
        if (themeItem != null) {
            if (themeItem.pro_info != null) {
                helper.setText(R.id.themePro, themeItem.pro_info)
            }
        }
        // A non-empty pro_txt is written after pro_info, so it wins when both exist.
        if (item.pro_txt != null && item.pro_txt!!.length > 0) {
            if (item.pro_txt != null)
                helper.setText(R.id.themePro, item.pro_txt)
        }
        // Tags the row with the item before any async lookup, so PoiSearchCallback can tell
        // whether the row still shows this order when the result arrives.
        helper.itemView.setTag(R.id.address, item)
        // Without a cached place, a lookup by poiid starts. Once it succeeds the result is stored
        // on the item, so later binds of the same order take the else branch and skip the search.
        if (item.poiItem == null) {
            AmapUtils.poiSearchById(
                fragment.mActivity as Context,
                item.poiid,
                PoiSearchCallback(item, helper)
            )
        } else {
            fragment.setPoiAddress(
                item.poiItem!!, helper.getView(R.id.address)
            )
            fragment.setPosAddressIMG(
                item.poiItem!!, helper.getView(R.id.addressImg)
            )
        }
        // Hidden first and shown only for a non-empty note, so a recycled row does not keep an
        // older memo.
        helper.setGone(R.id.address_memo, true)
        if (item.address_note != null && item.address_note!!.length > 0) {
            if (item.address_note != null) {
                helper.setVisible(R.id.address_memo, true)
                helper.setText(R.id.address_memo, item.address_note!!)
            }
        }
        // setForegroundColor styles the span appended just before it, the label; the day text from
        // TimeUtil follows with default styling.
        SpanUtils.with(helper.getView(R.id.time))
            .append("时间：")
            .setForegroundColor(
                SkinManager.getInstance().getColor(R.color.text_black)
            )
            .append(
                TimeUtil.getDayStr(
                    item.start_time,
                    item.end_time,
                    item.duration
                )
            )
            .create()
        val spanUtils = SpanUtils.with(helper.getView(R.id.number))
            .append("人数：")
            .setForegroundColor(
                SkinManager.getInstance().getColor(R.color.text_black)
            )
            .append("需要" + item.number + "位女生")
        // demand 1 adds a note at size 13, and the true argument makes SpanUtils read that size as
        // dp.
        if (item.demand == 1) {
            spanUtils.append("(需礼仪性饮酒）").setFontSize(13, true)
        }
        spanUtils.create()
        helper.setText(
            R.id.price, "打赏：" + item.reward_price + "元/人"
        )
        fragment.setRichTips(helper, item.rich)
    }

    /**
     * A null result is ignored. A found place is cached on the original item in every case, but
     * the identity check against the row tag draws it only if the row has not since been rebound
     * to another order.
     */
    private inner class PoiSearchCallback constructor(private val item: OrderInfo, private val helper: BaseViewHolder) :
        (PoiItem?) -> Unit {

        override fun invoke(poiItem: PoiItem?) {
            if (poiItem != null) {
                item.poiItem = poiItem
                if (helper.itemView.getTag(R.id.address) === item) {
                    fragment.setPoiAddress(poiItem, helper.getView(R.id.address))
                    fragment.setPosAddressIMG(poiItem, helper.getView(R.id.addressImg))
                }
            }
        }
    }

    /**
     * Shows one user in the header: the avatar through GlideUtils keyed by uid and header_version,
     * the nickname, an age badge selected for sex 2, a distance and a role icon.
     */
    private fun setTargetUser(targetUser: OrderInfo.TargetUser, helper: BaseViewHolder) {
        GlideUtils.loadHead(
            helper.getView(R.id.head), targetUser.uid,
            targetUser.header_version, false, true
        )
        helper.setText(R.id.name, targetUser.nickname)
        val sex = helper.getView<TextView>(R.id.sexFlag)
        sex.visibility = View.VISIBLE
        sex.text = targetUser.age
        sex.isSelected = targetUser.sex == 2
        // 距离
        helper.setText(R.id.tv_distance, if (!TextUtils.isEmpty(targetUser.lat_lon)
            && BaseApplication.locationArea != null
        ) {
            // lat_lon is expected as lat,lon; any other number of parts, or a missing own
            // location, gives an empty distance. Above 1000 m the value is truncated to whole km:
            // 2500 m shows 2km, 1000 m shows 1000m and 800.6 m shows 800m.
            val split = targetUser.lat_lon!!.split(",")
            if (split.size == 2) {
                val latLng1 = LatLng(
                    BaseApplication.locationArea!!.latitude,
                    BaseApplication.locationArea!!.longitude
                )
                val mLatLng2 = LatLng(
                    split[0].toDouble(),
                    split[1].toDouble()
                )
                val lineDistance = AMapUtils.calculateLineDistance(latLng1, mLatLng2)
                if (lineDistance > 1000)
                    "距你" + (lineDistance / 1000).toInt() + "km"
                else
                    "距你" + lineDistance.toInt() + "m"
            } else {
                ""
            }
        } else {
            ""
        })
        // Both credit views stay hidden, though the credit text is still updated.
        helper.setVisible(R.id.creditBg, false)
        helper.setVisible(R.id.credit, false)
        helper.setText(R.id.credit, targetUser.experience)
        // Server levels 1 to 3 pick matching icons, and higher values fall back to level 1's. This
        // branch then hides userType and shows realityFlag as selected. A vip user instead shows
        // userType and hides realityFlag, and everyone else has both hidden.
        if (targetUser.server_level > 0) {// 服务者
            helper.setImageResource(
                R.id.userType, when (targetUser.server_level) {
                    1 -> R.drawable.user_type2_1
                    2 -> R.drawable.user_type2_2
                    3 -> R.drawable.user_type2_3
                    else -> R.drawable.user_type2_1
                }
            )
            helper.setGone(R.id.userType, true)
            helper.setGone(R.id.realityFlag, false)
            helper.getView<TextView>(R.id.realityFlag).isSelected = true
        } else if (targetUser.vip_level > 0) {
            helper.setImageResource(R.id.userType, R.drawable.user_type1)
            helper.setGone(R.id.userType, false)
            helper.setGone(R.id.realityFlag, true)
        } else {
            helper.setGone(R.id.userType, true)
            helper.setGone(R.id.realityFlag, true)
        }
    }

    /**
     * Counts whole seconds by itself, since the Chronometer ticks about once a second. Each tick
     * blanks the chronometer's own text and decrements the shared count. At zero or below it
     * stops, hides the view and calls the outer listener once; the LongRef lets setChronometer
     * seed the count before starting.
     */
    private inner class ChronometerRefListener constructor(private val currentM: Ref.LongRef,
                                                           private val view: Chronometer,
                                                           private val outListener: Chronometer.OnChronometerTickListener,
                                                           private val es: String) : Chronometer.OnChronometerTickListener {

        override fun onChronometerTick(chronometer: Chronometer) {
            view.text = ""
            // A seed of 90 reaches the outer listener on the 90th tick; a seed of 0 or less
            // reaches it on the first tick.
            currentM.element--
            if (currentM.element <= 0) {
                view.stop()
                view.visibility = View.INVISIBLE
                outListener.onChronometerTick(view)
            }
        }
    }

    /**
     * Default outer listener. Only the expiry countdown changes the row, switching to the expired
     * label with both buttons hidden; start and end countdowns do nothing when they run out.
     */
    private inner class ChronometerTickListener constructor(private val es: String, private val helper: BaseViewHolder) :
        Chronometer.OnChronometerTickListener {

        override fun onChronometerTick(chronometer: Chronometer) {
            if ("失效" == es) {
                helper.setVisible(R.id.status, true)
                helper.setText(R.id.status, "已失效")
                helper.setVisible(R.id.btnCancel, false)
                helper.setVisible(R.id.btnMain, false)
            }
        }
    }

    /**
     * Turns a target time into whole seconds left against fragment.serverdate, with integer
     * division truncating. For example, target 150000 with serverdate 60000 gives 90, and a 1999
     * ms gap gives 1. Stopping first and replacing the tick listener keeps a rebound row from
     * running the previous order's countdown.
     */
    private fun setChronometer(
        helper: BaseViewHolder,
        startTime: Long,
        es: String,
        listener: Chronometer.OnChronometerTickListener = ChronometerTickListener(es, helper)
    ) {
        val view = helper.getView<Chronometer>(R.id.orderTime)
        view.stop()
        view.visibility = View.VISIBLE
        val currentM = Ref.LongRef()
        currentM.element = (startTime - fragment.serverdate) / 1000
        view.onChronometerTickListener = ChronometerRefListener(currentM, view, listener, es)
        view.start()
    }
}
