/*
 * Handles a tap on one option row: it clears the dialog's selected flag, then runs the entry's own
 * menuBlock or, failing that, the dialog's itemClickListener.
 */
package com.zaldanex.allclass.lib_common.views

import android.view.View

import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity

internal class OptionClickListener(
    private val entity: OptionSelectEntity,
    private val dialog: OptionSelectDialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.setSelected(false)
        if(entity.menuBlock!=null){
            entity.menuBlock?.invoke()
        }else{
            dialog.itemClickListener?.invoke(dialog,entity)
        }
        // Dismisses only when a handler existed; with neither, the tap just clears selected and
        // the dialog stays open.
        if(dialog.itemClickListener!=null||entity.menuBlock!=null){
            dialog.dismissAllowingStateLoss()
        }

    }
}
