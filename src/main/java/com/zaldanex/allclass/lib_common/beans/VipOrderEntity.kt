/*
 * Holds a product id read from prod_id, an integer cash amount and an integer finished value.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VipOrderEntity : Serializable {

    @SerializedName("prod_id")
    var prodId: String = ""
    var cash: Int = 0
    var finished: Int = 0
}
