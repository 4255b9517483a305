/*
 * Shows a locked visitor teaser: visitor avatars laid along a curved path, plus a button that
 * leads either to membership or to real-person verification. initEvent builds the adapter first,
 * waits until the RecyclerView has been measured before laying out the path, and observes the view
 * model's visitorList. Each VisitorList sets the button text and click target, the count lines and
 * the adapter data. The adapter can receive data before the deferred runnable attaches it to the
 * list.
 */
package com.quarolix.message.ui.fragment

import android.graphics.Path
import android.view.View
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wuyr.pathlayoutmanager.PathLayoutManager
import com.quarolix.base.bean.user.VisitorList
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.JumpUtil
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.VisitorViewModel
import kotlinx.android.synthetic.main.message_fragment_visitor_limit.*
import kotlin.jvm.JvmStatic

class VisitorLimitFragment : MvvmFragment<VisitorViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(): VisitorLimitFragment {
            return VisitorLimitFragment()
        }
    }

    override fun getViewModelClass(): Class<VisitorViewModel> {
        return VisitorViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.message_fragment_visitor_limit
    }


    override fun initEvent() {
        showLoading()
        // The adapter only shows avatars: each row loads the visitor's head image by uid, cropped
        // to a circle.
        val mAdapter = object: BaseQuickAdapter<VisitorList.Visitor, BaseViewHolder>(
            R.layout.base_item_iv_head
        ){
            override fun convert(helper: BaseViewHolder, item: VisitorList.Visitor) {
                GlideUtils.loadHead(helper.getView(R.id.iv_image),item.uid,isCircle = true)
            }
        }
        recyclerView.post(object : Runnable {
            override fun run() {
                // The width is split into six columns and the height in half. For example, a
                // 600×400 list gives spaceX 100 and spaceY 200.
                val spaceX = recyclerView.width / 6f
                val spaceY = recyclerView.height / 2f

                // the path can only be laid out once the list has been measured
                if (spaceX > 0 && spaceY > 0) {
                    // spaceX is also passed as the offset between items along the path.
                    recyclerView.layoutManager = PathLayoutManager(
                        Path().apply {
                            // With 600×400, the path starts at (66.7, 200), curves to (300, 280)
                            // and back to (600, 200). Because y grows downward, the middle dips
                            // below the ends.
                            this.moveTo(spaceX / 1.5f, (spaceY * 1.0f))
                            this.quadTo(spaceX * 2f, spaceY * 1.2f, spaceX * 3f, spaceY * 1.4f)
                            this.quadTo(spaceX * 5f, spaceY * 1.2f, spaceX * 6f, (spaceY * 1.0f))
                        }, spaceX.toInt(), 0
                    ).apply {
                        this.setItemDirectionFixed(true)
                        this.setScrollMode(2)
                        // The arguments read as scale/position pairs along the path: 1.5x at the
                        // start, middle and end, and 1x at the quarter points.
                        this.setItemScaleRatio(
                            1.5f,
                            0.0f,
                            1.0f,
                            0.25f,
                            1.5f,
                            0.5f,
                            1.0f,
                            0.75f,
                            1.5f,
                            1.0f
                        )
                    }

                    // If either dimension is zero, neither the layout manager nor the adapter is
                    // set, so no avatars appear.
                    recyclerView.adapter = mAdapter
                }
            }
        })

        mViewModel?.apply {
            visitorList?.observe(this@VisitorLimitFragment, object: Observer<VisitorList>{
                override fun onChanged(list: VisitorList) {
                    hideLoading()
                    // Only this userType/sex combination opens the membership page; every other
                    // value opens the verification screen.
                    if (list.userType == 1 && list.sex == 1) {
                        button.text = "开通会员，马上查看"
                        button.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                HtmlActivity.start(mActivity,true)
                            }
                        })
                    } else {
                        button.text = "真人认证，马上查看"
                        button.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                JumpUtil.jumpProveActivity(0)
                            }
                        })
                    }
                    lookNum.text = String.format("有%d个异性来看过你",list.nums)
                    // When access_all is null, goodNum keeps whatever text it already had.
                    if (list.access_all != null) {
                        goodNum.text = String.format("【%s】查看了你的资料%d次",list.access_all?.nickname,list.access_all?.user_access_num)
                    }
                    // setNewData replaces the adapter's whole contents with this response's
                    // data_val.
                    mAdapter.setNewData(list.data_val)
                }
            })
        }
    }
}
