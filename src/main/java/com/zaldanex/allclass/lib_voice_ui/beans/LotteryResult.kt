/*
 * Java-serializable reward result with name, count, image and type code, without Gson annotations.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import java.io.Serializable

class LotteryResult : Serializable {
    var name: String? = null
    var num = 0

    //0-装饰品 1-破
    var type = 0
    var image: String? = null
}
