/*
 * Turns a Throwable into a user-facing message and a code, telling ApiException, NetException and
 * other failures apart; the texts for the latter two come from string resources.
 */
package com.zaldanex.allclass.lib_common.net

import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.NetException
import kotlin.jvm.JvmStatic

object ErrorHelper {
    @JvmStatic
    fun getErrorMessage(t: Throwable): String {
        val errUnKnow = AppContext.context.getString(R.string.err_unkown)
        return if (t is ApiException) {
            // An ApiException with code 0 or no message yields an empty string, so callers may get
            // "" rather than a text.
            if(t.code!=0){
                val errMsg = t.message
                if (errMsg.isNullOrEmpty()) {
                    ""
                } else {
                    errMsg
                }
            }else{
                ""
            }
        } else {
            if (t is NetException) {
                AppContext.context.getString(R.string.err_nonet)
            } else {
                AppContext.context.getString(R.string.err_req)
            }
        }
    }

    /**
     * 错误码
     */
    @JvmStatic
    fun getErrorCode(t: Throwable): Int {
        // 0 is returned both for non-API errors and for an ApiException whose code is 0.
        return if (t is ApiException) {
           t.code
        } else {
            0
        }
    }

    @JvmStatic
    fun isApiException(t: Throwable): Boolean {
        return t is ApiException
    }

}
