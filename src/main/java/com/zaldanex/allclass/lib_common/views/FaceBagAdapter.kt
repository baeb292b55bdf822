/*
 * Shows face-bag images in a RecyclerView, with an add tile and a multi-select mode. Outside
 * select mode the list holds an isAdd placeholder at index 0. updateSelectMode removes or restores
 * that placeholder, and insertItem places new entries right behind it. In select mode a tap
 * toggles isChecked, and getCheckedResIds and hasCheckedItems read those checks. Every tap is also
 * reported to the callback given to setCallback.
 */
package com.zaldanex.allclass.lib_common.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.FaceBagInfo
import com.zaldanex.allclass.lib_common.misc.setVisible
import kotlinx.android.synthetic.main.itemview_face_bag_list_item.view.*

/**
 * @ClassName: FaceBagAdapter
 * @packaage: com.zaldanex.allclass.lib_common.views
 * @description: 表情包适配器
 */
class FaceBagAdapter :RecyclerView.Adapter<FaceBagAdapter.ViewHolder>() {

    // Backing list, read by position in onBindViewHolder; it is public, so changes made from
    // outside show only after a notify call.
    val items = ArrayList<FaceBagInfo>()
    private var callback : ((faceBagInfo: FaceBagInfo, isLongPress: Boolean) -> Unit)? = null

    // Assigning this directly skips the placeholder handling and the refresh done by
    // updateSelectMode.
    var isSelectMode : Boolean = false


    fun setCallback(callback: (faceBagInfo: FaceBagInfo, isLongPress: Boolean) -> Unit) {
        this.callback = callback
    }

    // Keeps the add placeholder in step with the mode. Entering select mode drops it from index 0,
    // and leaving it puts one back unless index 0 already is one. An empty list outside select
    // mode gets a placeholder as its only entry, so the add tile still shows.
    fun updateSelectMode(isSelectMode : Boolean) {
        this.isSelectMode = isSelectMode
        if (items.isNotEmpty()) {
            val firstInfo = items[0]
            if (this.isSelectMode) {
                if (firstInfo.isAdd) {
                    items.remove(firstInfo)
                }
            } else {
                if (!firstInfo.isAdd) {
                    items.add(0,FaceBagInfo().apply {
                        isAdd = true
                    })
                }
            }
        }
        if (items.isEmpty() && !this.isSelectMode) {
            items.add(0,FaceBagInfo().apply {
                isAdd = true
            })
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.itemview_face_bag_list_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = items[position]
        // The check icon is only for real items in select mode; the else branch hides it again
        // because holders are reused.
        if (isSelectMode && !info.isAdd) {
            holder.itemView.iv_select.setVisible(true)
            holder.itemView.iv_select.setImageResource(if (info.isChecked) R.drawable.ic_select else R.drawable.ic_un_select)
        } else {
            holder.itemView.iv_select.setVisible(false)
        }
        if (info.isAdd) {
            ImageHelper.loadResource(holder.itemView.gift_icon,R.drawable.ic_face_bag_add)
        } else {
            // Remote images load with caching turned off.
            ImageHelper.loadUrlWithOptions(
                holder.itemView.gift_icon,
                info.imgUrl,
                ImageOptions.Builder().setCacheEnabled(false).build()
            )
        }

        holder.itemView.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // Only real items in select mode toggle. The callback below still fires for every
                // tap, the placeholder included, always with isLongPress false.
                if (this@FaceBagAdapter.isSelectMode && !info.isAdd) {
                    info.isChecked = !info.isChecked
                    notifyItemChanged(position)
                }
                callback?.invoke(info, false)
            }
        })
    }

    // Copies the given entries as they are; no placeholder is added here.
    fun replaceItems(items : ArrayList<FaceBagInfo>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
    // Index 1 puts the new entry right after the placeholder at index 0. Nothing is added in
    // select mode or when the list is empty, though an empty list is still refreshed.
    fun insertItem(faceInfo : FaceBagInfo) {
        if (!isSelectMode){
            if (items.isNotEmpty()) {
                items.add(1,faceInfo)
            }
            notifyDataSetChanged()
        }
    }
    // Joins the resId of checked items with commas in list order. For example, checked resIds 3
    // and 7 build "3,7,", which the trim below turns into "3,7". Outside select mode, or with
    // nothing checked, the result is an empty string.
    fun getCheckedResIds() : String {
        var resultStr = ""
        if (isSelectMode){
            items.filter { it.isChecked }.forEach {
                resultStr += "${it.resId},"
            }
        }
        if (resultStr.endsWith(",")) {
            resultStr = resultStr.substring(0, resultStr.length - 1)
        }
        return resultStr
    }

    // Checks only count in select mode; marks left over after leaving it are ignored.
    fun hasCheckedItems(): Boolean {
        return isSelectMode && items.any { it.isChecked }
    }

    class ViewHolder(view: View) :RecyclerView.ViewHolder(view)
}
