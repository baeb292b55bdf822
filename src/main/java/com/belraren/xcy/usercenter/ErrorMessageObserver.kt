/*
 * Shows each string posted to an observed LiveData as a toast, through one shared instance.
 */
package com.belraren.xcy.usercenter

import androidx.lifecycle.Observer
import com.zaldanex.allclass.lib_common.util.ToastUtil

class ErrorMessageObserver : Observer<String> {
  override fun onChanged(t: String?) {
    ToastUtil.showToast(t)
  }

  companion object {
    val instance = ErrorMessageObserver()
  }
}
