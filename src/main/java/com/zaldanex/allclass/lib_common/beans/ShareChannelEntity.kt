/*
 * Pairs a share channel name with optional share content.
 */
package com.zaldanex.allclass.lib_common.beans

class ShareChannelEntity {
    var channel = ""
    var share: ShareEntity? = null
}
