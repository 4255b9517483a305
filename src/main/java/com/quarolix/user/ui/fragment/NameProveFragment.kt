/*
 * Collects a person's name and an ID number of 15 or 18 characters, checks them and submits them
 * through ProveViewModel.realNameAsync. initEvent prefills both fields from an optional "result"
 * argument, attaches watchers that set or clear the error text on the two input layouts while
 * typing, and wires the submit button, which checks both fields again before sending. After a
 * successful submit a dialog is shown, and dismissing it either finishes the host activity or
 * navigates up, depending on the activity's "faceSign" extra. onBackPressed applies the same
 * "faceSign" rule, so leaving by back and leaving after submit end in the same place.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher

import androidx.navigation.Navigation

import com.blankj.utilcode.util.RegexUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.ProveViewModel

class NameProveFragment : MvvmFragment<ProveViewModel>() {
    override fun getViewModelClass(): Class<ProveViewModel> {
        return ProveViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_name_prove
    }

    override fun initEvent() {
        // 拿到result，并且填入信息
        val message:RealName.Result? = arguments?.getParcelable("result")
        // Prefill runs before the watchers are attached, so setting this text fires neither
        // watcher.
        if(message!= null){
            requireView().findViewById<TextInputEditText>(R.id.edit1).setText(message.name)
            requireView().findViewById<TextInputEditText>(R.id.edit2).setText(message.idcardNumber)
        }
        requireView().findViewById<TextInputEditText>(R.id.edit1).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Clears the name error as soon as any text is present; emptying the field sets no
                // error here, because the empty-name message only comes from the submit check.
                if(p0==null || p0.isNotEmpty()){
                    requireView().findViewById<TextInputLayout>(R.id.input1).error  = ""
                }
            }

        })
        requireView().findViewById<TextInputEditText>(R.id.edit2).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if(p0==null){
                    requireView().findViewById<TextInputLayout>(R.id.input2).error  = ""
                }else{
                    // A lowercase x becomes X before matching, so an ID ending in "x" is tested
                    // exactly like one ending in "X".
                    val str = p0.toString().replace("x","X")
                    // Only complete lengths are judged: at 15 or 18 characters the pattern
                    // decides, while any other length, for example 17 during typing, clears the
                    // error so partial input is not flagged.
                    if(p0.length ==15 && !RegexUtils.isIDCard15(str)){
                        requireView().findViewById<TextInputLayout>(R.id.input2).error  = "身份证号码不正确"
                    }
                    else if(p0.length ==18 && !RegexUtils.isIDCard18Exact(str)){
                        requireView().findViewById<TextInputLayout>(R.id.input2).error  = "身份证号码不正确"
                    }else{
                        requireView().findViewById<TextInputLayout>(R.id.input2).error  = ""
                    }

                }

            }

        })

        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener {
            // Each empty field stops the submit with its own error message, and the name is
            // checked first, so with both fields empty only the name error appears.
            if(requireView().findViewById<TextInputEditText>(R.id.edit1).text.isNullOrEmpty()){
                requireView().findViewById<TextInputLayout>(R.id.input1).error  = "姓名不能为空"
                return@setOnClickListener
            }
            if(requireView().findViewById<TextInputEditText>(R.id.edit2).text.isNullOrEmpty()){
                requireView().findViewById<TextInputLayout>(R.id.input2).error  = "身份证不能为空"
                return@setOnClickListener
            }
            // The uppercased value is both validated and sent, so the request carries X even if
            // the user typed x.
            val idc = requireView().findViewById<TextInputEditText>(R.id.edit2).text.toString().replace("x","X")
            // This check is needed because the watcher leaves lengths other than 15 and 18
            // unflagged, so a 16-character entry reaches this point and gets its error here.
            if(RegexUtils.isIDCard15(idc)|| RegexUtils.isIDCard18Exact(idc)){
                // If mViewModel is null, nothing is sent and no message is shown.
                mViewModel?.run {
                    val json = JsonObject()
                    json.addProperty("name",requireView().findViewById<TextInputEditText>(R.id.edit1).text.toString())
                    json.addProperty("idcardNumber",idc)
                    // The request body is the JSON text with the two keys name and idcardNumber.
                    realNameAsync(json.toString(),object : CallBack<Any>(){
                        override fun onSuccess(data: Any) {
                            DialogUtil.showAlertDialog(mActivity, "提示", "实名认证提交成功！",
                                dismissListener = DialogInterface.OnDismissListener {
                                    // 检测到faceSign的值时，结束当前页面
                                    val str = mActivity?.intent?.getStringExtra("faceSign")
                                    // A non-empty faceSign extra means the whole activity is
                                    // finished; otherwise the navigation controller found from the
                                    // submit button pops back one destination.
                                    if (!str.isNullOrEmpty()) {
                                        mActivity?.finish()
                                    } else {
                                        Navigation.findNavController(requireView().findViewById(R.id.btnSubmit)).navigateUp()
                                    }
                                })
                        }

                    })
                }
            }else{
                requireView().findViewById<TextInputLayout>(R.id.input2).error  = "身份证号码不正确"
            }
        }
    }
    override fun onBackPressed(): Boolean {
        val str = mActivity?.intent?.getStringExtra("faceSign")
        // Returns true only after finishing the activity itself; in every other case the base
        // implementation decides.
        if (!str.isNullOrEmpty()) {
            mActivity?.finish()
            return true
        }
        return super.onBackPressed()
    }

}
