/*
 * Integer client_state codes that mark a chat message's send status.
 */
package com.belraren.xcy.im

class ChatConst {
    companion object {
        var chat_default: Int = 0
        val chat_sending: Int = 1
        val chat_senderr: Int = 2
        var chat_nosend: Int = 3
    }
}
