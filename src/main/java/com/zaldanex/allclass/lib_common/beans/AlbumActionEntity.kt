/*
 * Integer album-action options: crop defaults to 0, while camera and upload default to 1.
 */
package com.zaldanex.allclass.lib_common.beans

class AlbumActionEntity {
    var crop = 0
    var camera = 1
    var upload = 1
}
