/*
 * Exception pairing an integer code with a message, both in its text.
 */
package com.zaldanex.allclass.lib_common.beans.base

class NetException(val code:Int,override val message: String?)
        :Exception(String.format("code=%s, message=%s", code, message))
