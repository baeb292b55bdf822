/*
 * Maps every throwable it receives to PassportSDK.payError(-1); the error's type and message are
 * dropped.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import io.reactivex.functions.Consumer

internal object PayFailureFallbackConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        PassportSDK.getInstance().payError(-1)
    }
}
