/*
 * Maps a RelationInfo response to its message text only. An unsuccessful result raises
 * ApiException carrying the server code and message, with an empty string when the message is
 * null.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

/**
 * Extracts ret_msg from HttpResult<RelationInfo> and throws on failure.
 */
object ExtractRelationMsg : Function<HttpResult<RelationInfo>, String> {
    override fun apply(t: HttpResult<RelationInfo>): String {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        return t.ret_msg ?: ""
    }
}
