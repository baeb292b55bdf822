/*
 * Open, serializable notice with a numeric type and content text that starts empty, not null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import java.io.Serializable

open class OfficialNoticeInfo : Serializable {
    var type = 0
    var content: String? = ""
}
