/*
 * Maps an HttpResult of RoomSongInfo entries to the list, throwing ApiException on an unsuccessful
 * result.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import io.reactivex.functions.Function

object RoomSongListMapper : Function<HttpResult<List<RoomSongInfo>>, List<RoomSongInfo>?> {
    override fun apply(t: HttpResult<List<RoomSongInfo>>): List<RoomSongInfo>? {
        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        // Null data is returned as is, with no default list.
        return t.data
    }
}
