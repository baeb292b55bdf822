/*
 * Describes how to show a web page: its URL, height ratio, title visibility and background colour
 * string. Gson maps the JSON keys height_ratio and bg_cr to these fields, and the class is
 * Serializable.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WebIntent: Serializable {
    var url: String? = null

    @SerializedName("height_ratio")
    var heightRatio: Float = 0.75f

    var showTitle = true

    @SerializedName("bg_cr")
    var backgroundcolor = "#00000000"

    var jsTitleBarValue: Int = -1

    constructor(url: String?) {
        this.url = url
    }

    constructor(url: String?, heightRatio: Float) {
        this.url = url
        this.heightRatio = heightRatio
    }

    constructor(url: String?, heightRatio: Float, backgroundColor: String) {
        this.url = url
        this.heightRatio = heightRatio
        this.backgroundcolor = backgroundColor
    }

    /**
     * Leaves every field at its default, as the other constructors do for any field they don't
     * take.
     */
    constructor()
}
