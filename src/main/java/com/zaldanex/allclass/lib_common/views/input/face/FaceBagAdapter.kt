/*
 * Shows a horizontal strip of face stickers that always starts with an "add" tile and is padded by
 * an empty spacer row at each end. Adapter positions are offset by one against the list, so
 * position p shows items[p - 1]. Tapping a tile passes its FaceBagInfo to the click callback after
 * a debounce check. Long-pressing a face passes the pressed view and the image URL to the
 * long-click callback, which may use it to open a preview. updateItems replaces the faces and
 * redraws the whole list.
 */
package com.zaldanex.allclass.lib_common.views.input.face

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.loadResource
import com.zaldanex.allclass.lib_baseimage.loadUrlWithOptions
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.FaceBagInfo
import com.zaldanex.allclass.lib_common.util.RateLimiter
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import kotlinx.android.synthetic.main.item_input_face.view.*

class FaceBagAdapter(private val itemClickListener: (FaceBagInfo) -> Unit,
                     private val longClickListener: (View, String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Index 0 always holds the synthetic add entry; the real faces follow it.
    private val items = mutableListOf<FaceBagInfo>()

    init {
        items.add(FaceBagInfo().apply { isAdd = true })
    }

    // One spacer row before and one after the face items
    override fun getItemCount(): Int {
        // For example, 3 faces give 4 items and 6 rows: rows 0 and 5 are spacers, row 1 is the add
        // tile, and rows 2 to 4 are faces.
        return items.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Type 0 is a spacer and type 1 is a tile; onCreateViewHolder and onBindViewHolder
            // both depend on these two values.
            0, itemCount - 1 -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            // Subtract one to skip the leading spacer row.
            val item = items[position - 1]
            if (item.isAdd) {
                holder.itemView.input_face_icon.loadResource(resId = R.drawable.ic_face_bag_add)
                holder.itemView.input_face_locked.setVisible(false)
            } else {
                holder.itemView.input_face_icon.loadUrlWithOptions(
                    url = item.imgUrl,
                    options = ImageOptions.Builder()
                        .setAnimated(false)
                        .build()
                )
                // The lock badge shows on every face for non-VIP users.
                holder.itemView.input_face_locked.setVisible(!AuthSession.isVip)
            }
            holder.itemView.input_face_icon.setOnClickListener {
                if (RateLimiter.isDebounced()) return@setOnClickListener
                itemClickListener(item)
            }
            holder.itemView.input_face_icon.setOnLongClickListener {
                if (item.isAdd) {
                    // Returning false leaves the long press unhandled, so the add tile gets no
                    // preview.
                    return@setOnLongClickListener false
                }
                // A null URL is passed on as an empty string.
                longClickListener(it, item.imgUrl ?: "")
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Spacers are empty frames whose height comes only from 5dp of top and bottom padding,
            // and they are never bound.
            0 -> SpacerHolder(FrameLayout(parent.context).apply {
                setPadding(0, DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5))
            })
            else -> FaceItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_input_face, parent, false)
            )
        }
    }

    fun updateItems(newItems: List<FaceBagInfo>) {
        items.clear()
        // Put the add entry back first so index 0 stays the add tile after the list is cleared.
        items.add(FaceBagInfo().apply { isAdd = true })
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class FaceItemHolder(v: View) : RecyclerView.ViewHolder(v)

    class SpacerHolder(v: View) : RecyclerView.ViewHolder(v)
}
