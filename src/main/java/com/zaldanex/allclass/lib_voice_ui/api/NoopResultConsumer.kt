/*
 * Consumes an HttpResult and ignores it entirely, whatever its success flag or data.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Consumer

internal object NoopResultConsumer : Consumer<HttpResult<Any>> {
    override fun accept(result: HttpResult<Any>) = Unit
}
