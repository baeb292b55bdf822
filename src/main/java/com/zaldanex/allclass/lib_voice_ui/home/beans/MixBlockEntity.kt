/*
 * Serializable block holding MixBlockData items, an optional title bar and an integer type.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import java.io.Serializable

open class MixBlockEntity : Serializable {
    var list: List<MixBlockData>? = null
    var title_bar: MixBlockTitleBar? = null
    var type: Int = 0
}
