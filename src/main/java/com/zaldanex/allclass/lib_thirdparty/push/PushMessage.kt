/*
 * Holds a serializable push payload whose image accessors come straight from the two raw image
 * fields.
 */
package com.zaldanex.allclass.lib_thirdparty.push

import androidx.annotation.Keep
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

@Keep
class PushMessage : Serializable {
    var title: String? = null
    var content: String? = null
    var image: String? = null
    var image_big: String? = null

    /**
     * Unlike the other fields, push_id starts as an empty string, not null.
     */
    var push_id: String? = ""

    var pfid: String? = null
    var action: ActionEntity? = null

    val isPictureNotification: Boolean
        get() = image.isNullOrEmpty().not()

    val largeImage: String?
        get() = image_big

    val smallImage: String?
        get() = image
}
