/*
 * A view model with no members beyond those inherited from `BaseViewModel`.
 */
package com.quarolix.home.viewmodel.activity

import com.quarolix.base.mv.mvvm.BaseViewModel

class HelloViewModel : BaseViewModel() {

}
