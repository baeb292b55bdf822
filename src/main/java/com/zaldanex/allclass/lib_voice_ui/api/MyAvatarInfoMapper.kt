package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarInfo
import io.reactivex.functions.Function

/**
 * Unwraps a MyAvatarInfo response for an RxJava map stage.
 */
internal object MyAvatarInfoMapper : Function<HttpResult<MyAvatarInfo>, MyAvatarInfo?> {
    override fun apply(result: HttpResult<MyAvatarInfo>): MyAvatarInfo? {
        // Throwing makes the stream emit onError with ret_code and ret_msg, or an empty message.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing or mistyped data falls back to a no-arg instance, or null if none can be built.
        return (result.data as? MyAvatarInfo) ?: runCatching { MyAvatarInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    }
}
