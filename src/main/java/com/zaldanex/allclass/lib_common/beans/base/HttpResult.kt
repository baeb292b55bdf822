/*
 * Server response envelope where ret_code 0 means success and anything else is an error.
 */
package com.zaldanex.allclass.lib_common.beans.base

import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class HttpResult<T> {
    var action: ActionEntity? = null
    var data: T? = null
    var ret_code: Int = 0
    var ret_msg: String? = null

    val isSuccessful: Boolean
        get() = ret_code == 0
}
