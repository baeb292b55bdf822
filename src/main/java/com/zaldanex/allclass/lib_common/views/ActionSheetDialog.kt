/*
 * Shows a list of action menu items in a vertical RecyclerView, plus a cancel button. The public
 * constructor copies the given items into menuItems. The protected no-argument constructor leaves
 * that list empty. onCreateView inflates the sheet layout, onStart sizes the window, and
 * onViewCreated connects the adapter and the cancel button to dismissal.
 */
package com.zaldanex.allclass.lib_common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem

open class ActionSheetDialog protected constructor() : BaseDialogFragment() {

    /**
     * A secondary constructor body runs after property initializers, so menuItems already exists
     * here; addAll copies the entries, so later edits to menuList are not seen.
     */
    constructor(menuList: List<ActionMenuItem>) : this() {
        menuItems.addAll(menuList)
    }

    private val menuItems : MutableList<ActionMenuItem> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_action_sheet, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, and passes full width and wrap-content height to
        // setBottomPopupAttr.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.action_sheet_list).apply {
            layoutManager = LinearLayoutManager(this@ActionSheetDialog.context, RecyclerView.VERTICAL, false)
        }.run {
            // The adapter's callback passes a Boolean: true closes the sheet, false keeps it open.
            adapter = ActionMenuAdapter(menuItems) {
                if(it) {
                    dismissAllowingStateLoss()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.action_sheet_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
