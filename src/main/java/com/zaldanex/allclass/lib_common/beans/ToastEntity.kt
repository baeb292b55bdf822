/*
 * Holds a single nullable toast message, which is null until set.
 */
package com.zaldanex.allclass.lib_common.beans

class ToastEntity {
  var toast: String? = null
}
