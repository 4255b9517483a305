/*
 * On click, fetches the like list for the current chat's id through mViewModel and, on success,
 * shows a LookPhotoApplyDialog built from that id and the returned result.
 */
package com.quarolix.message.tim

import android.view.View
import com.quarolix.base.net.http.CallBack
import com.quarolix.message.ui.dialog.LookPhotoApplyDialog

internal class LikeClickListener(private val owner: CustomMessageDrawListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        owner.activity.mViewModel.getLikeListAsync(owner.activity.chatInfo?.id,0,CallBack.Builder({ apply ->
            LookPhotoApplyDialog.newInstance(owner.activity.chatInfo?.id,apply).run {
                show(owner.activity.supportFragmentManager)
            }
        }))
    }
}
