/*
 * Reports any stream error to PassportSDK as pay error code -1, ignoring the throwable's details.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import io.reactivex.functions.Consumer

internal object PayFailureConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        PassportSDK.getInstance().payError(-1)
    }
}
