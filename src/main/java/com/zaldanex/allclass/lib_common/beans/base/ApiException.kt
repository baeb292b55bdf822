/*
 * Exception carrying a server error code, with both code and message in its text.
 */
package com.zaldanex.allclass.lib_common.beans.base

class ApiException(val code: Int, override val message: String?)
    : Exception(String.format("code=%s, message=%s", code, message))
