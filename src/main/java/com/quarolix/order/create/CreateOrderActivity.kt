/*
 * Shows the order-creation screen: a four-column grid of themes passed in through the intent, an
 * image banner loaded by the view model, and a three-column grid of earlier orders. onCreate sets
 * explode window transitions before the base class runs. initEventAndData then builds the
 * adapters, observes the view model's LiveData and asks for banner data. Tapping a theme, a past
 * order or an autoKey of "video" opens CreateOrderDetailActivity. Banner autoplay follows onStart
 * and onStop, and a result for request code 666 carrying success closes this screen.
 */
package com.quarolix.order.create

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.animation.BaseAnimation
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.ui.adapter.BannerImageAdapter
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.XUtils
import com.quarolix.order.R

class CreateOrderActivity:MvvmActivity<CreateOrderViewModel>(){
    override fun getViewModelClass(): Class<CreateOrderViewModel> {
        return CreateOrderViewModel::class.java
    }
    override fun getLayout(): Int {
        return R.layout.order_activity_create_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content view is added, so this block runs
        // ahead of super.onCreate; content transitions only exist from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            val explodeTransition = Explode()
            window.enterTransition = explodeTransition
            window.exitTransition = explodeTransition
            window.reenterTransition = explodeTransition
            window.returnTransition = explodeTransition
        }
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Autoplay runs only while the activity is visible and is stopped again in onStop; the
        // safe call skips this when the banner view is absent.
        findViewById<Banner<*, *>>(R.id.banner)?.start()
    }

    override fun onStop() {
        super.onStop()
        findViewById<Banner<*, *>>(R.id.banner)?.stop()
    }

    override fun initEventAndData() {

        val themeList = intent.getParcelableArrayListExtra<ThemeItem>("themeList")
        val autoKey = intent.getStringExtra("autoKey")
        findViewById<RecyclerView>(R.id.themeRecyclerView).layoutManager = GridLayoutManager(this@CreateOrderActivity, 4)
        // item size scaled from a 375-wide design
        val size = ScreenUtils.getAppScreenWidth() * 69/375
        // only its data is used, for the direct jump below
        val baseQuickAdapter = object : BaseQuickAdapter<ThemeItem, BaseViewHolder>(R.layout.base_order_item_theme_list, themeList) {

            override fun convert(helper: BaseViewHolder, item: ThemeItem) {
                val tvThemeItem = helper.getView<TextView>(R.id.tv_theme_item)
                tvThemeItem.setTag(R.id.glide_tag_id, helper.adapterPosition.toString())

                GlideApp.with(this@CreateOrderActivity)
                    .asDrawable()
                    .load(item.pro_cover).override(size).into(object : CustomTarget<Drawable>(){
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            tvThemeItem.setCompoundDrawablesRelativeWithIntrinsicBounds(null,resource, null, null)
                            tvThemeItem.setText(item.pro_name)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })
            }

        }
        findViewById<RecyclerView>(R.id.themeRecyclerView).run {
            // This is the adapter the grid actually displays, bound to the same themeList as the
            // adapter above.
            adapter = object : BaseQuickAdapter<ThemeItem, BaseViewHolder>(R.layout.base_order_item_theme_list, themeList) {

                override fun convert(helper: BaseViewHolder, item: ThemeItem) {
                    val tvThemeItem = helper.getView<TextView>(R.id.tv_theme_item)
                    val positionTag = helper.adapterPosition.toString()
                    // The holder's position is stored on the view so the asynchronous image
                    // callback can check it still belongs to the same item.
                    tvThemeItem.setTag(R.id.glide_tag_id, positionTag)

                    // Glide decodes the cover at size pixels. For example, a 1080-pixel-wide
                    // screen gives 1080*69/375 = 198, because the multiplication runs before the
                    // integer division and only the fraction is lost.
                    GlideApp.with(this@CreateOrderActivity)
                        .asDrawable()
                        .load(item.pro_cover).override(size).into(object : CustomTarget<Drawable>(){
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                // A recycled holder may have been rebound before the image
                                // arrives; its tag then differs, and the late drawable and name
                                // are dropped instead of landing on the wrong cell.
                                if (tvThemeItem.getTag(R.id.glide_tag_id) != positionTag) return
                                tvThemeItem.setCompoundDrawablesRelativeWithIntrinsicBounds(null,resource, null, null)
                                tvThemeItem.setText(item.pro_name)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                        })
                }

            }.apply {
                addChildClickViewIds(R.id.tv_theme_item)
                // Only taps on the tv_theme_item child are reported; the item is read back from
                // the adapter's data by position.
                setOnItemChildClickListener { adapter, view, position ->
                    CreateOrderDetailActivity.start(this@CreateOrderActivity, adapter.data[position] as ThemeItem)
                }
                animationEnable = true
                // Items animate only on their first appearance, not every time they scroll back
                // in.
                isAnimationFirstOnly = true
                adapterAnimation = object : BaseAnimation {
                    override fun animators(view: View): Array<Animator> {
                        // Each item starts 600px below its slot, overshoots to 50px above it and
                        // settles at 1px over 600 ms.
                        val anim = ObjectAnimator.ofFloat(view , "translationY", 600f, -50f, 1f)
                        anim.duration = 600
                        return arrayOf(anim)
                    }
                }
            }
        }

        // Posting waits until layout has measured the button, so height is real; it starts shifted
        // down by its own height, then slides back to 0 while rotating 315 degrees over 400 ms.
        findViewById<ImageView>(R.id.btnClose).post {
            val height = findViewById<ImageView>(R.id.btnClose).height.toFloat()
            findViewById<ImageView>(R.id.btnClose).translationY=height
            findViewById<ImageView>(R.id.btnClose).animate().run {
                translationYBy(-height)
                rotation(315f)
                duration = 400L
                start()
            }
        }
        // finishAfterTransition lets the explode return transition play instead of closing at
        // once.
        findViewById<ImageView>(R.id.btnClose).setOnClickListener { finishAfterTransition() }

        mViewModel.bannerListData.observe(this, object :Observer<List<BannerBean>>{
            override fun onChanged(list: List<BannerBean>) {
                // On the first emission the banner has no adapter, so one is created with a click
                // listener; later emissions only swap the data into the existing adapter.
                findViewById<Banner<Any, BannerImageAdapter<Any>>>(R.id.banner)?.let {banner ->
                    if(banner.adapter==null){
                        findViewById<Banner<Any, BannerImageAdapter<Any>>>(R.id.banner)?.apply {
                            setAdapter(BannerImageAdapter<Any>(list).apply {
                                setOnBannerListener(object :OnBannerListener<Any>{
                                    override fun OnBannerClick(data: Any?, position: Int) {
                                        // Clicks on items that are not BannerBean are ignored; for
                                        // a BannerBean, its data field is handed to
                                        // XUtils.dealUrlJump.
                                        if(data is BannerBean){
                                            XUtils.dealUrlJump(this@CreateOrderActivity, data.data)
                                        }
                                    }

                                })

                            })
                        }
                    }else{
                        banner.adapter?.setDatas(list)
                        banner.adapter?.notifyDataSetChanged()
                    }
                    // Playback is restarted after either path, so new data starts cycling at once.
                    banner.start()

                }
            }

        })
        // The observer is registered first, so the fetched list reaches the banner through
        // bannerListData.
        mViewModel.getBanner()

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = GridLayoutManager(this@CreateOrderActivity, 3)
        }
        mViewModel.hisOrderInfoList.observe(this, object :Observer<ArrayList<OrderInfo>>{
            override fun onChanged(data: ArrayList<OrderInfo>?) {
                // A null or empty list leaves tv1 and the history grid as the layout defines them;
                // otherwise the label is shown and the grid filled.
                if(!data.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv1).visibility=View.VISIBLE
                    initRecyclerView(data)
                }
            }


        })

        // opens the first theme directly
        if(autoKey=="video"){
            // With autoKey "video" the screen skips the grid tap and opens the detail for element
            // 0 of themeList.
            CreateOrderDetailActivity.start(this, baseQuickAdapter.data[0])
        }
    }

    private fun initRecyclerView(data: ArrayList<OrderInfo>) {
        data.run {
            // The adapter is built over the received list itself; the grid uses three columns, set
            // in initEventAndData.
            findViewById<RecyclerView>(R.id.recyclerView).adapter=object :BaseQuickAdapter<OrderInfo, BaseViewHolder>(R.layout.order_create_order_history_item, this@run){
                override fun convert(helper: BaseViewHolder, item: OrderInfo) {
                    helper.setText(R.id.theme, item.item?.toString())
                    // The position is captured before the asynchronous POI lookup starts.
                    val position = helper.adapterPosition
                    AmapUtils.poiSearchById(this@CreateOrderActivity, item.poiid, {
                        // The address is written only if the holder is still bound to the same
                        // position, so a result for a recycled row is discarded.
                        if (helper.adapterPosition == position) helper.setText(R.id.address, it.title)
                    })
                }

            }.apply {
                // Tapping a past order opens the detail screen with that OrderInfo instead of a
                // theme.
                setOnItemClickListener { adapter, view, position ->
                    CreateOrderDetailActivity.start(this@CreateOrderActivity,
                        orderInfo = (adapter.data[position] as OrderInfo))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 666 with the success extra set to true closes this screen; a null
        // intent or a false or missing extra leaves it open.
        if(requestCode==666 && data?.getBooleanExtra("success", false) == true)
            finish()
    }
}
