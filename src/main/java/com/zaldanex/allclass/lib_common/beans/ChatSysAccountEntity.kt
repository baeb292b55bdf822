/*
 * Default system account ids for stranger, admin and act, held as strings.
 */
package com.zaldanex.allclass.lib_common.beans

class ChatSysAccountEntity {
    var stranger = "1001"
    var admin = "100"
    var act = "101"
}
