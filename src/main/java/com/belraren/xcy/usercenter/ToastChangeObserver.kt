/*
 * Shows each String value from an observed LiveData as a toast; the single shared instance can be
 * passed to any observe call.
 */
package com.belraren.xcy.usercenter

import androidx.lifecycle.Observer
import com.zaldanex.allclass.lib_common.util.ToastUtil

/**
 * @Description:String类型数据dataChange的监听器
 */
internal class ToastChangeObserver<T> : Observer<String> {
    override fun onChanged(t: String?) {
        ToastUtil.showToast(t)
    }

    companion object {
        @JvmField
        val instance: ToastChangeObserver<Any> = ToastChangeObserver()
    }
}
