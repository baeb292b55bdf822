/*
 * Shows owned avatars in a RecyclerView; setItems and clearItems replace the whole list and redraw
 * every row. Each row shows the avatar image, a badge picked by rarity, an in-use mark when state
 * is 1, and a highlight when its avatar_id matches MyAvatarActivity.selectedItem. Row clicks go to
 * one listener with code 0, and clicks on the use button go with code 1.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarItem

class MyAvatarAdapter(var recyclerView: RecyclerView, var rare: Int) :
    RecyclerView.Adapter<MyAvatarAdapter.MyAvatarViewHolder>() {

    private var itemClickListener: ((Int, MyAvatarItem) -> Unit)? = null

    fun setItemClickListener(listener: (Int, MyAvatarItem) -> Unit){
        itemClickListener = listener
    }

    /**
     * Public and mutable; changes made straight to this list are not redrawn until a notify call.
     */
    val items = mutableListOf<MyAvatarItem>()

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }


    fun setItems(newItems: List<MyAvatarItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }


    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAvatarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.itemview_myavatar, parent, false
            )
        return MyAvatarViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyAvatarViewHolder, position: Int) {
        holder.itemView?.let {
            // Skips binding if the list shrank before a pending bind ran.
            if (position >= items.size) {
                return
            }
            val item = items[position]
            holder.avatarItem = item
            ImageHelper.loadUrl(it.findViewById(R.id.iv_avatar), item.image)
            it.findViewById<ImageView>(R.id.iv_avatar_site).setImageResource(
                if (item.rare == 2) {
                    R.mipmap.ic_site_r
                } else {
                    R.mipmap.ic_site_sr
                }
            )
            // Visibility is reset on every bind because a recycled holder keeps the state of the
            // row it last showed.
            it.findViewById<ImageView>(R.id.iv_avatar_touse).setVisible(false)
            it.findViewById<ImageView>(R.id.iv_avatar_site).setVisible(true)
            it.findViewById<ImageView>(R.id.iv_avatar_using).setVisible(item.state == 1)
            val selectedItem = MyAvatarActivity.selectedItem
            if (selectedItem != null && selectedItem.avatar_id == item.avatar_id) {
                it.findViewById<RelativeLayout>(R.id.iv_avatar_root)
                    .setBackgroundResource(R.drawable.bg_my_avatar_item)
                // A selected row that is not in use swaps the rarity badge for the use button; a
                // selected row already in use keeps its badge.
                if (item.state != 1) {
                    it.findViewById<ImageView>(R.id.iv_avatar_touse).setVisible(true)
                    it.findViewById<ImageView>(R.id.iv_avatar_site).setVisible(false)
                }
            } else {
                it.findViewById<RelativeLayout>(R.id.iv_avatar_root)
                    .setBackgroundResource(R.color.transparent)
            }
            // Listeners are set again on each bind so they hold this position's item, not one from
            // an earlier bind.
            it.findViewById<RelativeLayout>(R.id.iv_avatar_root).setOnClickListener {
                itemClickListener?.invoke(0, item)
            }
            it.findViewById<ImageView>(R.id.iv_avatar_touse).setOnClickListener {
                itemClickListener?.invoke(1, item)
            }

        }

    }

    class MyAvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var avatarItem: MyAvatarItem? = null
    }
}
