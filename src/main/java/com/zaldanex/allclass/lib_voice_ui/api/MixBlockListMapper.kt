/*
 * Maps an HttpResult holding a list of MixBlockEntity to the list, throwing ApiException when the
 * call did not succeed.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockEntity
import io.reactivex.functions.Function

object MixBlockListMapper : Function<HttpResult<List<MixBlockEntity>>, List<MixBlockEntity>> {

    override fun apply(t: HttpResult<List<MixBlockEntity>>): List<MixBlockEntity> {
        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        // Missing data becomes an empty list, so subscribers never see null.
        return t.data?: emptyList()
    }
}
