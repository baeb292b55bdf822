/*
 * Opens a dialog of the room's own templates when the template view is tapped. The template the
 * user picks is written back into the fragment's template view: its name goes in the text and its
 * id in the tag, where startRecord reads it. If there are no templates, nothing happens.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import android.view.View

import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomTemplate

import kotlinx.android.synthetic.main.fragment_record_prepare.*

internal class TemplateClickListener(
    private val info: RoomPrepareInfo,
    private val fragment: RecordPrepareFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The title keyboard is closed first so it does not cover the dialog.
        KeyboardUtils.hideKeyboard(fragment.torecord_title)
        info.roomTemplateOwn?.apply {
            if (this.isNotEmpty()) {
                val dataSet: ArrayList<OptionSelectEntity> = arrayListOf<OptionSelectEntity>().also { list ->
                    this.forEach {
                        // Each option carries its RoomTemplate as data, so the callback can get
                        // the template back from the selected entity.
                        list.add(OptionSelectEntity(10002, it.name, it))
                    }
                }
                // Entities whose data is not a RoomTemplate leave the view unchanged, but the
                // dialog is still dismissed.
                OptionSelectDialog.OptionSelectBuilder { dialog, entity ->
                    (entity.data as? RoomTemplate)?.also { template ->
                        fragment.tv_select_room_style.apply {
                            text = template.name
                            tag = template.id
                        }
                    }
                    dialog.dismissAllowingStateLoss()
                    Unit
                }.withItems(dataSet).build().show(
                    fragment.parentFragmentManager,
                    OptionSelectDialog::class.java.name
                )
            }
        }
    }
}
