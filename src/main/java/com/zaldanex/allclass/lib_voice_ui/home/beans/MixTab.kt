/*
 * Serializable tab with an API path, id, icon and title, with the strings defaulting to empty.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import java.io.Serializable

open class MixTab : Serializable {
    var api: String = ""
    var id: Int = 0
    var icon: String = ""
    var title: String = ""
}
