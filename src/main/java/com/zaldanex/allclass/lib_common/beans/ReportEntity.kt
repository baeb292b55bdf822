/*
 * Gson-mapped report item that pairs a report identifier with its text content.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

class ReportEntity {
    @SerializedName("report_id")
    var reportId: String? = ""
    @SerializedName("content")
    var content: String? = ""
}
