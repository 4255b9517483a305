/*
 * Shows LookUnlockDialog for the fetched count details after overwriting remaining_num with "3",
 * passing the uid held in a shared Ref.
 */
package com.quarolix.home.ui.activity

import com.quarolix.base.bean.user.UserCountDetail
import com.quarolix.base.ui.dialog.LookUnlockDialog
import kotlin.jvm.internal.Ref

internal class LookUnlockDialogShower(
    private val parent: UserDetailObserver,
    private val uid: Ref.ObjectRef<*>
) : Function1<UserCountDetail, Unit> {
    override fun invoke(it: UserCountDetail) {
        it.apply {
            this.remaining_num = "3"
            // uid.element is cast to String, so a null or non-String element throws here.
            val lookUnlockDialog = LookUnlockDialog.newInstance(this, uid.element as String)
            lookUnlockDialog.show(parent.activity.supportFragmentManager)
        }
    }
}
