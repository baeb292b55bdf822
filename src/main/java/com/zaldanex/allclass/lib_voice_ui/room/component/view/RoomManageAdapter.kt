/*
 * Backs a paged list of room members for management, where type chooses the action each row
 * offers. applyPage loads PageHead pages, and updateManageData patches one user's RelationInfo in
 * place. onBindViewHolder passes that data through canOperate to get the button label and the code
 * given to clickListener. Bindings read type and manageData at bind time, so changes show only
 * after a rebind.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo

/**
 * Only types 0, 1 and 2 get labels; other values hide the operator button. Assigning type triggers
 * no notify, so rows keep their old labels until they are rebound.
 */
class RoomManageAdapter(var type: Int) : RecyclerView.Adapter<RoomManageAdapter.RoomManageViewHolder>() {

    private val items = mutableListOf<RelationInfoUserInfo>()

    var pageIndex = 1

    /**
     * Receives the row's item, plus 2 when canOperate held at bind time and 1 otherwise.
     */
    var clickListener: ((RelationInfoUserInfo, Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomManageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_room_manage, parent, false
        )
        return RoomManageViewHolder(view)
    }

    fun updateManageData(userid: String, manageData: RelationInfo) {
        var i = 0
        val length = items.size
        // Scans the whole list, so every row with that userId is updated and refreshed, not just
        // the first; no match changes nothing.
        while (i < length) {
            if (userid == items[i].userId) {
                items[i].manageData = manageData
                notifyItemChanged(i)
            }
            i++
        }
    }

    fun applyPage(head: PageHead<RelationInfoUserInfo>) {
        // Page 1 or lower replaces the rows; later pages append, and a null list only refreshes.
        if (head.pindex <= 1) {
            items.clear()
        }
        pageIndex = head.pindex
        head.list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    // 当前类型的状态是否已生效；无管理数据时视为已生效
    private fun canOperate(info: RelationInfoUserInfo): Boolean {
        // Type 0 checks relation, type 1 muteStatus and type 2 kickStatus, each against 1; any
        // other type yields false when data is present.
        info.manageData?.let {
            return when (type) {
                0 -> it.relation == 1
                1 -> it.muteStatus == 1
                2 -> it.kickStatus == 1
                else -> false
            }
        }
        return true
    }

    override fun onBindViewHolder(holder: RoomManageViewHolder, position: Int) {
        val info = items[position]
        val itemView = holder.itemView
        ImageHelper.loadUrl(itemView.findViewById<SimpleDraweeView>(R.id.manage_avatar), info.avatarUrl)
        itemView.findViewById<TextView>(R.id.manage_nickname).apply {
            text = info.nickname
        }
        itemView.findViewById<TextView>(R.id.userIcon).apply {
            setRichTextList(info.iconLabels)
        }
        // Captured once per bind and used by the click listener. It therefore changes only after a
        // rebind, such as the one from updateManageData's notifyItemChanged.
        val operateEnabled = canOperate(info)
        itemView.findViewById<TextView>(R.id.manage_operator).apply {
            setOnClickListener {
                clickListener?.invoke(info, if (operateEnabled) {
                    2
                } else {
                    1
                })
            }
            // Made visible first; the else branch below hides it again for unknown types.
            setVisible(true)
        }
        when (type) {
            0 -> {
                // Example: type 0 with relation 1 reads action_manage_del plus title_btn_admin,
                // and a click reports 2. With relation 0 it reads action_manage_setting plus
                // title_btn_admin and reports 1.
                itemView.findViewById<TextView>(R.id.manage_operator).text = "${if (operateEnabled) {
                    itemView.context.getString(R.string.action_manage_del)
                } else {
                    itemView.context.getString(R.string.action_manage_setting)
                }}${itemView.context.getString(R.string.title_btn_admin)}"
            }
            1 -> {
                // When the status is not in effect, types 1 and 2 show only the bare title string
                // with an empty prefix.
                itemView.findViewById<TextView>(R.id.manage_operator).text = "${if (operateEnabled) {
                    itemView.context.getString(R.string.action_manage_cancel)
                } else {
                    ""
                }}${itemView.context.getString(R.string.title_btn_block_chat)}"
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.manage_operator).text = "${if (operateEnabled) {
                    itemView.context.getString(R.string.action_manage_del)
                } else {
                    ""
                }}${itemView.context.getString(R.string.title_btn_block_join)}"
            }
            else -> {
                itemView.findViewById<TextView>(R.id.manage_operator).setVisible(false)
            }
        }
    }

    class RoomManageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
