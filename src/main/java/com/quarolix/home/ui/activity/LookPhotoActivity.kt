/*
 * Shows a swipeable full-screen viewer of photos and videos, with one fragment per item in a
 * ViewPager2 and a toolbar title that reads "current/total". If the "imageUrls" extra is
 * non-empty, photo fragments are built straight from it. Otherwise the view model's photo list for
 * the "uid" extra is fetched and observed. The fragments list is filled once and handed to a
 * FragmentStateAdapter. Later list emissions only put matching Photo objects into the existing
 * fragments.
 */
package com.quarolix.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.home.R
import com.quarolix.home.ui.fragment.AlbumPhotoFragment
import com.quarolix.home.ui.fragment.AlbumVideoFragment
import com.quarolix.home.viewmodel.activity.LookPhotoViewModel

class LookPhotoActivity : MvvmActivity<LookPhotoViewModel>() {

    override fun getViewModelClass(): Class<LookPhotoViewModel> =  LookPhotoViewModel::class.java

    override fun getLayout(): Int = R.layout.home_activity_look_photo

    /**
     * Starting page, read from the "index" extra in initEventAndData and applied only when
     * initViewPager runs.
     */
    private var index = 0
    /**
     * Pages in display order. The adapter reads this list directly, so it must be complete before
     * initViewPager is called. It is not rebuilt after the first load.
     */
    val fragments  = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN) //设置全屏
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays. Both
        // flags are set before super.onCreate.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        super.onCreate(savedInstanceState)
    }


    override fun initEventAndData() {
       findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        index =  intent.getIntExtra("index",0)

        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // position is zero-based, so the first page reads "1/N".
                findViewById<Toolbar>(R.id.toolbar).title ="${position + 1}/${fragments.size}"
            }
        })

        val imageUrls = intent.getStringArrayListExtra("imageUrls")

        if (imageUrls==null||imageUrls.isEmpty()){
            mViewModel.photoList.observe(this){
                hideLoading()
                // Only the first emission builds pages. Items with type 2 get a video fragment and
                // all others get a photo fragment.
                if (fragments.isEmpty()){
                    it.data_val.forEach {photo->
                        if (photo.type==2){
                            fragments.add(AlbumVideoFragment.newInstance(photo).also {
                                // The listener refetches the whole list for the same uid. The
                                // result comes back into this observer, where fragments is no
                                // longer empty, so it takes the update branch below.
                                it.setListener {
                                    mViewModel.getPhotoList(intent.getStringExtra("uid"))
                                }
                            })
                        }else{
                            fragments.add(AlbumPhotoFragment.newInstance(photo,intent.getBooleanExtra("noLongClick",false)).also {
                                it.setListener {
                                    mViewModel.getPhotoList(intent.getStringExtra("uid"))
                                }
                            })
                        }
                    }
                    findViewById<Toolbar>(R.id.toolbar).title ="1/${it.data_val.size}"
                    initViewPager(fragments)
                }else{
                    // Each incoming Photo is compared with every fragment's photo, and an equal
                    // one is assigned into that fragment. Page count and order stay as first
                    // built.
                    it.data_val.forEach {photo->
                        fragments.forEach {it1->
                            if (it1 is AlbumVideoFragment) {
                                if (it1.photo==photo){
                                    it1.photo=photo
                                }
                            }
                            if (it1 is AlbumPhotoFragment) {
                                if (it1.photo==photo){
                                    it1.photo=photo
                                }
                            }
                        }
                    }
                }
            }
            // The fetch is issued after the observer is registered, so its result reaches the
            // observer above.
            mViewModel.getPhotoList(intent.getStringExtra("uid"))
        }else{
            imageUrls.forEach {
                val intent = intent
                // Each URL becomes a Photo with fixed fields, using the "manUid" extra, or an
                // empty string when it is absent. These pages get no reload listener.
                fragments.add( AlbumPhotoFragment.newInstance(Photo("0", intent.getStringExtra("manUid")?:"", it, null, 1, 3), intent.getBooleanExtra("noLongClick", false)))
            }
            findViewById<Toolbar>(R.id.toolbar).title ="1/${imageUrls.size}"
            initViewPager(fragments)
        }

    }


    fun initViewPager(fragments:ArrayList<Fragment>){
        // createFragment returns the prebuilt instance for each position rather than creating a
        // new one.
        findViewById<ViewPager2>(R.id.viewPager).adapter= object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int =fragments.size
            override fun createFragment(position: Int): Fragment =fragments[position]
        }
        // Applied after the adapter is set, so the pages exist to select. The jump has no
        // animation.
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index,false)
        // Keeps up to two pages on each side of the current one alive.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2
    }
    companion object {
        /**
         * Opens the viewer on the list for uid at position index. With a non-null view, the launch
         * runs a shared-element transition for that view under the name "PHOTO"; otherwise it is a
         * plain start. Neither path sets "imageUrls", so the viewer loads its items from the view
         * model.
         */
        fun start(activity: Activity, uid: String, index:Int, view: View?) {
            if (view!=null){
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, //上下文对象
                    Pair.create(view, "PHOTO") //共享元素的View
                )
                activity.startActivity(Intent(activity, LookPhotoActivity::class.java).also {
                    it.putExtra("uid", uid)
                    it.putExtra("index", index)
                },options.toBundle())
            }else{
                activity.startActivity(Intent(activity, LookPhotoActivity::class.java).also {
                    it.putExtra("uid", uid)
                    it.putExtra("index", index)
                })
            }

        }
    }
}
