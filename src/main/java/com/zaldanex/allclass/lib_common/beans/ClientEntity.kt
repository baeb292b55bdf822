/*
 * Nullable client strings for from, version, imei and locale.
 */
package com.zaldanex.allclass.lib_common.beans

class ClientEntity {
    var from:String? = null
    var version:String? = null
    var imei:String? = null
    var locale:String? = null
}
