/*
 * Binds guard-group entries into a RecyclerView, using one of two row layouts chosen by the
 * groupType given at construction rather than per item. updateGroups replaces the backing list and
 * rebinds everything; onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * rank, name, avatar and badges from MyGuardGroupInfo. Renewal, auto-renew switching and deletion
 * are not done here but handed out as the entry's user id through the three callbacks. An avatar
 * tap builds a route action that opens that user through the app's route parser.
 */
package com.belraren.xcy.usercenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.MyGuardGroupInfo

class GuardGroupAdapter(
    private val groupType: GuardGroupType,
    private val switchBlock: (guardUserId: String) -> Unit,
    private val renewBlock: (guardUserId: String) -> Unit,
    private val deleteBlock: (guardUserId: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing rows, changed only through updateGroups, so the item count and bound positions stay
     * in step.
     */
    private val groups = ArrayList<MyGuardGroupInfo>()

    /**
     * Every position reports the ordinal of groupType, so one adapter instance never mixes the two
     * layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return groupType.ordinal
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderContext = holder.itemView.context
        var itemInfo = groups[position]
        // The 1-based rank is zero-padded to two digits: position 0 gives "01", position 9 gives
        // "10", and position 99 gives "100".
        val number = String.format(if (position + 1 < 10) "0%d" else "%d", position + 1)
        if (getItemViewType(position) == GuardGroupType.JoinedGuardGroup.ordinal) {
            holder as JoinedGuardViewHolder
            holder.itemView.findViewById<TextView>(R.id.joined_user_order).text = number
            holder.itemView.findViewById<TextView>(R.id.joined_user_name).text = itemInfo.nickname ?: ""
            ImageHelper.loadUrl(holder.itemView.findViewById(R.id.joined_user_avatar), itemInfo.avatarUrl)
            holder.itemView.findViewById<TextView>(R.id.joined_guard_badge).setRichTextList(itemInfo.iconLabels)
            // A guardIsExpire of exactly 1 shows the expired text; any other value shows the
            // deadline string formatted with guardExpireTime.
            holder.itemView.findViewById<TextView>(R.id.joined_renew_status).text = if (itemInfo.guardIsExpire == 1)
                holderContext.getString(R.string.guard_group_expired)
            else
                holderContext.getString(R.string.guard_group_deadline, itemInfo.guardExpireTime)
            // Both branches set visibility, so a recycled row never keeps the auto-renew label of
            // an earlier entry.
            if (itemInfo.guardAutoRenew == 1) {
                holder.itemView.findViewById<TextView>(R.id.joined_renew_mode).setVisible(true)
            } else {
                holder.itemView.findViewById<TextView>(R.id.joined_renew_mode).setVisible(false)
            }
            // The avatar tap routes with actionCode170 and a user entity carrying this entry's
            // userId; routeParser must already be set, since the !! throws if it is null.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.joined_user_avatar).setOnClickListener {
                val action = ActionEntity().apply {
                    id = ActionCodes.actionCode170
                    // the user entity is built through its declared no-arg constructor, which may be non-public
                    val constructor = UserEntity::class.java.getDeclaredConstructor()
                    constructor.isAccessible = true
                    val userEntity = constructor.newInstance()
                    param = userEntity
                    userEntity.userId = itemInfo.userId
                }
                if (holderContext != null)
                    AppLifecycleTracker.routeParser!!.parserRouteAction(holderContext, action)
            }
            holder.itemView.findViewById<TextView>(R.id.joined_guard_renew).setOnClickListener {
                // Every callback receives an empty string when userId is null, so receivers must
                // cope with a blank id.
                renewBlock(itemInfo.userId ?: "")
            }
            // A tap on the row offers to turn automatic renewal on or off.
            holder.itemView.setOnClickListener {
                switchBlock(itemInfo.userId ?: "")
            }
            // Only an expired entry calls deleteBlock and consumes the long press by returning
            // true; otherwise false leaves the long press unhandled.
            holder.itemView.setOnLongClickListener {
                if (itemInfo.guardIsExpire == 1) {
                    deleteBlock(itemInfo.userId ?: "")
                    return@setOnLongClickListener true
                }
                return@setOnLongClickListener false
            }
        } else if (getItemViewType(position) == GuardGroupType.MyGuardGroupUser.ordinal) {
            holder as MyGuardViewHolder
            // Own-guard rows show the same rank, name, avatar and badges plus hasGuardedDay in the
            // guard-days text, and set no renew, switch or delete listeners.
            holder.itemView.findViewById<TextView>(R.id.my_user_order).text = number
            holder.itemView.findViewById<TextView>(R.id.my_user_name).text = itemInfo.nickname ?: ""
            ImageHelper.loadUrl(holder.itemView.findViewById(R.id.my_user_avatar), itemInfo.avatarUrl)
            holder.itemView.findViewById<TextView>(R.id.my_user_icons).setRichTextList(itemInfo.iconLabels, true)
            holder.itemView.findViewById<TextView>(R.id.my_guard_days).text = holderContext.getString(R.string.guard_group_guard_days, itemInfo.hasGuardedDay)
            holder.itemView.findViewById<SimpleDraweeView>(R.id.my_user_avatar).setOnClickListener {
                val action = ActionEntity().apply {
                    id = ActionCodes.actionCode170
                    // the user entity is built through its declared no-arg constructor, which may be non-public
                    val constructor = UserEntity::class.java.getDeclaredConstructor()
                    constructor.isAccessible = true
                    val userEntity = constructor.newInstance()
                    param = userEntity
                    userEntity.userId = itemInfo.userId
                }
                if (holderContext != null)
                    AppLifecycleTracker.routeParser!!.parserRouteAction(holderContext, action)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == GuardGroupType.JoinedGuardGroup.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_joined_guard_group, parent, false)
            JoinedGuardViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_guard_group, parent, false)
            MyGuardViewHolder(view)
        }
    }

    /**
     * The caller's entries are copied into the adapter's own list, so later edits to the caller's
     * list show only after the next call.
     */
    fun updateGroups(groups: List<MyGuardGroupInfo>) {
        this.groups.clear()
        this.groups.addAll(groups)
        notifyDataSetChanged()
    }

    class JoinedGuardViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class MyGuardViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
