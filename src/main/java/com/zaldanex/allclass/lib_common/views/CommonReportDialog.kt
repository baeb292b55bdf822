/*
 * Builds an action sheet whose items come from a JSON list of ReportEntity stored under
 * key_report_list_info in VoiceSettings. Picking an item calls CommonRepository.updateProfile with
 * the target user, the item's reportId, the live id and the item's content.
 */
package com.zaldanex.allclass.lib_common.views

import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.beans.ReportEntity
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_common.util.VoiceSettings

class CommonReportDialog(
    toUserId: String,
    liveId: String = ""
) : ActionSheetDialog (run{
            val json = VoiceSettings.getString(
                AppLifecycleTracker.context, "key_report_list_info"
            )
            /**
             * A null parse result becomes an empty list, so the sheet opens with no items.
             */
            val data = JsonUtils.fromJson<List<ReportEntity>?>(json,object :TypeToken<List<ReportEntity>>(){}.type)?: emptyList()
            data.map {item->
                ActionMenuItem(item.content?:""){
                    CommonRepository.updateProfile(toUserId,item.reportId?:"",liveId,item.content?:"")
                }
            }
})
