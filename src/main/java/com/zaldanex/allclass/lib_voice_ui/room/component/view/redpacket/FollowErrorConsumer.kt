/*
 * Handles a failed follow request by showing, as a toast, the error message that ErrorHelper
 * derives from the throwable.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import io.reactivex.functions.Consumer

internal object FollowErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
    }
}
