/*
 * Handles a failed rank-list request by showing ErrorHelper's message for the throwable as a toast
 * and changes nothing else.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import io.reactivex.functions.Consumer

internal object RankErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
    }
}
