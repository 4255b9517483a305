/*
 * Shows the album for the "uid" extra as a four-column grid, with per-item overlays chosen from
 * status, is_red, is_fire, is_self and type. The list is fetched in every onResume, so the grid is
 * fetched again after returning from LookPhotoActivity. The observer either patches the current
 * items in place or replaces the data. Tapping an item opens LookPhotoActivity for the same uid,
 * starting at the tapped position.
 */
package com.quarolix.home.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.home.R
import com.quarolix.home.viewmodel.activity.LookPhotoViewModel

/**
 * 查看相册
 */
class LookPhotoAlbumActivity : MvvmActivity<LookPhotoViewModel>() {

    override fun getViewModelClass(): Class<LookPhotoViewModel> =LookPhotoViewModel::class.java


    override fun getLayout(): Int = R.layout.home_activity_photo_album

    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this,4)
        // Binds one grid cell. Status 2 and 3 show a status badge; any other status hides it with
        // INVISIBLE, so its space is kept.
        val mAdapter = object :BaseQuickAdapter<Photo,BaseViewHolder>(R.layout.base_item_photo){
            override fun convert(helper: BaseViewHolder, item: Photo) {
                val status = helper.getView<ImageView>(R.id.status)
                when(item.status){
                    2 ->{
                        if (item.is_red==1){
                            // When is_red is 1, the image is loaded with 1 in place of
                            // item.status.
                            GlideUtils.loadPhoto(helper.getView<ImageView>(R.id.photoImg),item.photo_img,1)
                            status.setImageResource(R.drawable.base_bg_photo_red_unlock)
                        }else{
                            GlideUtils.loadPhoto(helper.getView<ImageView>(R.id.photoImg),item.photo_img,item.status)
                            status.setImageResource(R.drawable.base_bg_photo_red)
                        }
                        status.visibility = View.VISIBLE
                    }
                    3 ->{
                        // For status 3, is_fire picks between the two badge drawables.
                        if (item.is_fire==1){
                            status.setImageResource(R.drawable.base_bg_photo_fired)
                        }else{
                            status.setImageResource(R.drawable.base_bg_photo_fire)
                        }
                        GlideUtils.loadPhoto(helper.getView<ImageView>(R.id.photoImg),item.photo_img,item.status)
                        status.visibility = View.VISIBLE
                    }
                    else -> {
                        GlideUtils.loadPhoto(helper.getView<ImageView>(R.id.photoImg),item.photo_img,item.status)
                        status.visibility = View.INVISIBLE
                    }
                }
                val tvSelf = helper.getView<TextView>(R.id.tv_self)
                // Values other than 2, 0, 1 and -1 leave this label as the recycled view last had
                // it.
                when(item.is_self){
                    2->{
                        tvSelf.visibility = View.VISIBLE
                        tvSelf.text = "本人"
                        tvSelf.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#877a98"))
                    }
                    0->{
                        tvSelf.visibility = View.VISIBLE
                        tvSelf.text = "女神"
                        tvSelf.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4cbf8f"))
                    }
                    1->{
                        tvSelf.visibility = View.VISIBLE
                        tvSelf.text = "认证"
                        tvSelf.backgroundTintList =  ColorStateList.valueOf(Color.parseColor("#4cbf8f"))
                    }
                    -1 ->{
                        tvSelf.visibility = View.INVISIBLE
                    }
                }
                // The play button shows only for type 2 items, which is the same type
                // LookPhotoActivity opens as a video page.
                helper.setVisible(R.id.btnPlay,item.type==2)

            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            LookPhotoActivity.start(this,intent.getStringExtra("uid")?:return@setOnItemClickListener,position,null)
        }
        mViewModel.photoList.observe(this){
            hideLoading()
            // List equality depends on Photo's equals. When the lists are equal, only is_red and
            // is_fire are copied by index into the adapter's own objects and the whole grid is
            // redrawn. Otherwise the new list replaces the data.
            if (it.data_val==mAdapter.data){
                mAdapter.data.forEachIndexed { index, photo ->
                    photo.is_red = it.data_val[index].is_red
                    photo.is_fire = it.data_val[index].is_fire
                }
                mAdapter.notifyDataSetChanged()
            }else{
                mAdapter.setNewData(it.data_val)
            }
        }
        // Shown once here and dismissed by the observer on each emission.
        showLoading()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from LookPhotoActivity, so the list is
        // fetched again each time.
        mViewModel.getPhotoList(intent.getStringExtra("uid"))
    }
    companion object{
        /**
         * Only the uid extra is passed. It is read both for the fetch and for item clicks.
         */
        fun start(context: Context,uid:String){
            val intent = Intent(context,LookPhotoAlbumActivity::class.java)
            intent.putExtra("uid",uid)
            context.startActivity(intent)
        }
    }
}
