/*
 * Reports a relation change for one user on RxBus when the server accepts the request, then yields
 * ret_msg or throws ApiException. The post happens inside apply, so it fires once for every result
 * that reaches this step.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserRelationChange
import io.reactivex.functions.Function

/**
 * Posts UIEventUserRelationChange on success and extracts ret_msg from HttpResult.
 */
class PostRelationChangeRetMsg(private val userId: String, private val relation: Int) : Function<HttpResult<UserCardInfo>, String> {
    override fun apply(t: HttpResult<UserCardInfo>): String {
        if (t.isSuccessful) {
            // Any relation value other than 1 is posted as 0; for example, relation 2 posts 0.
            RxBus.post(UIEventUserRelationChange(userId, if (relation == 1) 1 else 0))
        }
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        return t.ret_msg ?: ""
    }
}
