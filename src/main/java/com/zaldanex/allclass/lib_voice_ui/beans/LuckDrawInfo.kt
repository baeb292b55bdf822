/*
 * Gson-mapped, Java-serializable draw item carrying rarity, repeat count, a mark and several image
 * fields; being Serializable, it can ride inside LuckDrawList as a whole.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LuckDrawInfo : Serializable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("rare")
    var rare: Int = 0

    @SerializedName("repeat")
    var repeat: Int = 0

    @SerializedName("mark")
    var mark: String = ""

    @SerializedName("webp")
    var webp: String = ""

    @SerializedName("image")
    var image: String = ""

    @SerializedName("ten_draw_image")
    var tenDrawImage: String = ""

    /**
     * Read from the JSON key "des"; the Kotlin name differs, so changing the annotation changes
     * parsing.
     */
    @SerializedName("des")
    var desc: String = ""

    @SerializedName("op_show")
    var opShow: String = ""
}
