/*
 * Opens HtmlActivity with true from the clicked view's context, which must be non-null.
 */
package com.quarolix.order.list

import android.view.View
import com.quarolix.base.ui.activity.HtmlActivity

object HtmlClickListener : View.OnClickListener {
	override fun onClick(v: View?) {
		HtmlActivity.start(v!!.context, true)
	}
}
