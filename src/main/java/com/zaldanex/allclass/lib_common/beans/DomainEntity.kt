/*
 * Holds the host domains and the state, control and chat server lists. It has an empty constructor
 * and a string-based one that wraps each single server address in a one-item list.
 */
package com.zaldanex.allclass.lib_common.beans

class DomainEntity {
    var passport_domain: String? = null
    var api_domain: String? = null
    var user_domain: String? = null
    var h5_domain: String? = null
    var event_domain: String? = null
    var state_server_list: MutableList<String>? = null
    var ctl_server_list: MutableList<String>? = null
    var chat_server_list: MutableList<String>? = null

    constructor(passport_domain: String?, api_domain: String?, user_domain: String?, h5_domain: String?, event_domain: String?, state_server_list: String?, ctl_server_list: String?, chat_server_list: String?) {
        this.passport_domain = passport_domain
        this.api_domain = api_domain
        this.user_domain = user_domain
        this.h5_domain = h5_domain
        this.event_domain = event_domain
        // A null address still gives a one-element list holding an empty string, so after this
        // constructor these lists are never empty.
        this.state_server_list = arrayListOf(state_server_list ?: "")
        this.ctl_server_list = arrayListOf(ctl_server_list ?: "")
        this.chat_server_list = arrayListOf(chat_server_list ?: "")
    }

    constructor()

}
