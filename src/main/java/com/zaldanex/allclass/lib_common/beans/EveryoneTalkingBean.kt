/*
 * Serializable holder for a single nullable title string.
 */
package com.zaldanex.allclass.lib_common.beans

import java.io.Serializable

class EveryoneTalkingBean : Serializable {
    var title: String? =null

}
