/*
 * Shows room theme thumbnails in a RecyclerView, marking each theme whose isSelected is true.
 * updateThemes replaces the whole list and redraws it. A tap only passes the theme's themeId to
 * selectBlock, so the highlight moves only when the caller supplies a list with updated isSelected
 * flags.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomThemeInfo

class RoomThemeAdapter(
    private val selectBlock: (themeId: Int) -> Unit
) : RecyclerView.Adapter<RoomThemeAdapter.RoomThemeViewHolder>() {

    private val themes = mutableListOf<RoomThemeInfo>()

    override fun getItemCount(): Int = themes.size

    /**
     * Copies the given items into the internal list, so later changes to the passed list itself
     * are not seen; an empty list clears all rows.
     */
    fun updateThemes(newThemes: List<RoomThemeInfo>) {
        themes.clear()
        themes.addAll(newThemes)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomThemeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_room_theme, parent, false
        )
        return RoomThemeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RoomThemeViewHolder, position: Int) {
        val theme = themes[position]
        val itemView = holder.itemView

        itemView.findViewById<View>(R.id.theme_selected).setVisible(theme.isSelected)
        ImageHelper.loadUrl(itemView.findViewById<SimpleDraweeView>(R.id.theme_image), theme.themeUrl)

        // Set on every bind, so a recycled row reports its current theme rather than the one it
        // showed before.
        itemView.setOnClickListener {
            selectBlock.invoke(theme.themeId)
        }
    }

    class RoomThemeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
