/*
 * Takes a SparseArray of strings and sends its key-0 value, with the activity's uid, as a
 * photo-access request; on success, control passes to PhotoApplyResultHandler.
 */
package com.quarolix.home.ui.activity

import android.util.SparseArray

import com.quarolix.base.net.http.CallBack

class PhotoApplyHandler(val activity: UserDetailActivity) : (SparseArray<String>) -> Unit {


    override fun invoke(it: SparseArray<String>) {
        activity.mViewModel
            .photoApplyImgAsync(
                activity.uid,
                it[0],
                CallBack.Builder(PhotoApplyResultHandler(this))
            )
    }
}
