/*
 * Feeds a RecyclerView of box cells, rebuilding the given list so that small cells (type 0) sit in
 * left/right pairs, each big cell (type 1) starts a fresh row, and one footer item closes the
 * list. The constructor and setData both run addEmptyInfo, which replaces boxList with the rebuilt
 * copy and refreshes the view. View types come straight from each bean's type, and the callback is
 * handed to every cell view it creates.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.BoxBean
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryBean

class BoxAdapter(private var boxList: ArrayList<BoxBean>?, private val callback : (isCurrent:Boolean,box: BoxBean,data: LotteryBean) -> Unit) : RecyclerView.Adapter<BoxAdapter.ViewHolder>() {

    /**
     * View type of the footer; because it is negative, onBindViewHolder never binds it.
     */
    private val bottomType = -100

    init {
        addEmptyInfo()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun getData(): ArrayList<BoxBean>? {
        return boxList
    }

    fun setData(data : ArrayList<BoxBean>?) {
        this.boxList = data
        addEmptyInfo()
    }

    private fun addEmptyInfo() {
        // Null or empty input returns here, with no footer and no refresh.
        val data = boxList ?: return
        if (data.isEmpty()) return
        val newData = arrayListOf<BoxBean>()
        var bigIndex = 0
        // Only type 0 and type 1 beans are copied, and their isRight flags are changed in place.
        // For types 0,0,0,1,0 the result is left, right, left, padding, big, left, padding,
        // footer.
        data.forEach {
            if (it.type == 0){
                it.isRight = (bigIndex % 2) != 0
                newData.add(it)
                bigIndex++
            }else if (it.type == 1){
                // pad an unfinished row of small cells with an empty right cell
                if ((bigIndex % 2) != 0){
                    val empty = BoxBean()
                    empty.isRight = true
                    newData.add(empty)
                }
                newData.add(it)
                bigIndex = 0
            }

        }
        if ((bigIndex % 2) != 0){
            val empty = BoxBean()
            empty.isRight = true
            newData.add(empty)
        }

        val bottom = BoxBean()
        bottom.type = bottomType
        newData.add(bottom)

        // From here on, getData returns the rebuilt list, not the one the caller passed.
        boxList = newData

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = when(viewType){
            0 -> HomeBoxSmallCellView(parent.context, block = callback)
            bottomType -> LayoutInflater.from(parent.context).inflate(R.layout.layout_box_bottom_item, parent, false)
            else -> HomeBoxBigCellView(parent.context, block = callback)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = boxList?.getOrNull(position)
        if (itemData == null || itemData.type < 0) return
        (holder.itemView as? HomeBoxSmallCellView)?.apply {
            bindBox(itemData)
        }
        (holder.itemView as? HomeBoxBigCellView)?.apply {
            bindData(itemData)
        }

    }

    override fun getItemCount(): Int {
        return boxList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return boxList?.getOrNull(position)?.type ?: 0
    }
}
