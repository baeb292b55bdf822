/*
 * Holds the resultStatus, result and memo entries copied from a payment result map, and they can
 * only be assigned through setData.
 */
package com.zaldanex.allclass.lib_thirdparty.beans

import android.text.TextUtils

class PayResult {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    /**
     * 设置返回内容
     *
     * @param rawResult
     * 返回信息
     */
    fun setData(rawResult: Map<String, String>?) {
        // A null map leaves all three fields as they were.
        if (rawResult == null) {
            return
        }

        // Keys other than the three are ignored, and a field whose key is absent keeps its earlier
        // value.
        for (key in rawResult.keys) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult[key]
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult[key]
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult[key]
            }
        }
    }
}
