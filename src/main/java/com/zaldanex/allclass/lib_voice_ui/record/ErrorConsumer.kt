/*
 * Turns any RxJava error into the message ErrorHelper derives and shows it as a toast.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil

import io.reactivex.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtil.showToast(ErrorHelper.getErrorMessage(t))
    }
}
