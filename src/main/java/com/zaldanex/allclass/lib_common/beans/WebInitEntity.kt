/*
 * Groups optional user, client and live objects, each null until set.
 */
package com.zaldanex.allclass.lib_common.beans

class WebInitEntity {

    var user: AuthUserEntity? = null
    var client: ClientEntity? = null
    var live: WebLiveInfo? = null

}
