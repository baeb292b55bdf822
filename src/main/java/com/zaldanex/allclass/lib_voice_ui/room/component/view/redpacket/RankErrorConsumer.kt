package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import io.reactivex.t0.g_2

/**
 * A failed rank load shows a toast. The stage stays unchanged.
 */
internal object RankErrorConsumer : g_2<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
    }
}
