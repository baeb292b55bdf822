/*
 * A mutable result of a passport action, which PassportSDK posts on RxBus.
 */
package com.zaldanex.allclass.lib_thirdparty.beans

class PassportActionResult {
    var code: Int = 0
    var action = -1
    var channel = 5
    var id: String = ""
    var token: String = ""
    var errorMsg: String = ""
}
