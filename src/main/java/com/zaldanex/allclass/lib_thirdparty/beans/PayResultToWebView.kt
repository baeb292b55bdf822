/*
 * Pairs an HttpResult payload with a msg_type string; the constructor sets both, so content is
 * always initialized.
 */
package com.zaldanex.allclass.lib_thirdparty.beans

import com.zaldanex.allclass.lib_common.beans.base.HttpResult

class PayResultToWebView {

    constructor(content: HttpResult<Any>, msg_type: String = "") {
        this.content = content;
        this.msg_type = msg_type
    }

    lateinit var content: HttpResult<Any>
    var msg_type: String = ""
}
