/*
 * Generic message with a type tag and optional typed content.
 */
package com.zaldanex.allclass.lib_common.beans

data class WebNotifyDataEntity<T>(var msg_type: String = "", var content: T? = null)
