/*
 * Page description built on JumpAble, with a title, an API URL and parameter, a right icon and
 * display flags.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

class MixPageEntity : JumpAble {
    var rightIcRes: Int = 0
    var title: String? = null
    var api_url: String? = null
    var right_icon: String? = null
    var api_param: Int = 0
    var hasSexFilter: Boolean = false
    var showBack: Int = 1

    constructor(api_url: String?) {
        this.api_url = api_url
    }

    constructor()

    /**
     * Sets title, URL and an icon resource id, while the string icon, api_param and flags keep
     * their defaults.
     */
    constructor(title: String?, api_url: String?, rightIcRes: Int) {
        this.api_url = api_url
        this.title = title
        this.rightIcRes = rightIcRes
    }
}
