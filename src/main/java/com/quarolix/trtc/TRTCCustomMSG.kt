/*
 * Shows a dialog with a send button and a close button, and both buttons dismiss it. When send is
 * pressed, the callback set through setOnClickListener receives 0. newInstance stores the gift id
 * in the arguments only when it is non-null.
 */
package com.quarolix.trtc

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseDialog

class TRTCCustomMSG : BaseDialog(), View.OnClickListener {

  private var onSend: ((Int?) -> Unit)? = null
  override fun getLayout(): Int {
    return R.layout.trtc_gift_cardview
  }

  init {
    setMargin(30)

  }
  companion object {
    @JvmStatic
    fun newInstance(gift: Int? = 0): TRTCCustomMSG {
      val args = Bundle()
      if (gift != null) {
        args.putInt("giftId", gift)
      }
      val fragment = TRTCCustomMSG()
      fragment.arguments = args


      return fragment
    }
  }

  fun setOnClickListener(onChoice: (Int?) -> Unit): TRTCCustomMSG {
    onSend = onChoice
    return this
  }

  override fun initEventAndData() {

  // Uses view!!, so this must run after the dialog's view exists.
  view!!.findViewById<MaterialButton>(R.id.textSend).setOnClickListener {
    onSend?.let { it1 -> it1(0) }
    dismiss()


  }
    view!!.findViewById<Button>(R.id.btnClose).setOnClickListener { dismiss() }
  }

  override fun onClick(v: View?) {
  }
}
