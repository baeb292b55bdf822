/*
 * Shows a fixed list of ActionMenuItem entries as rows inflated from item_action_sheet, each with
 * its menuText and a divider. onCreateViewHolder only inflates the row. onBindViewHolder fills in
 * the text, the divider and the click handling, so a tap runs the item's menuBlock and reports the
 * outcome to onItemSelected.
 */
package com.zaldanex.allclass.lib_common.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.misc.setVisible

class ActionMenuAdapter(
    private val menuItems: List<ActionMenuItem>,
    private val onItemSelected: (Boolean) -> Unit
) :
    RecyclerView.Adapter<ActionMenuAdapter.ActionMenuViewHolder>() {

    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onBindViewHolder(holder: ActionMenuViewHolder, position: Int) {
        val menuItem = menuItems[position]
        holder.itemView.apply {
            val mTvText = findViewById<TextView>(R.id.action_sheet_item)
            var mSplitLineView = findViewById<View>(R.id.action_sheet_split)
            val menuText = menuItem.menuText
            mTvText.text = menuText
            setOnClickListener {
                // The callback gets false only when menuBlock() returns false; any other result
                // gives true. Each bind replaces the listener of a recycled row.
                onItemSelected(menuItem.menuBlock() != false)
            }
            //分割线可见性
            mSplitLineView.setVisible(position < itemCount - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionMenuViewHolder {
        val holder = ActionMenuViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_action_sheet, parent, false)
        )
        return holder
    }


    class ActionMenuViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
