/*
 * Turns a nullable list of SortModel entries into list-view rows, each showing the entry's name
 * and, when showDivide is on, a letter header above the first entry of each initial-letter group.
 * getView reuses rows through a ViewHolder kept in the view's tag, so views are inflated and
 * looked up only once. To decide whether a row shows its header, getView asks
 * getPositionForSection for the first index sharing its uppercased initial. updateList swaps in a
 * new list and triggers a redraw.
 */
package com.belraren.xcy.usercenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.SortModel

class SortListAdapter(
    private val context: Context,
    private var sortList: List<SortModel>?,
    private var showDivide: Boolean = true
) :
    BaseAdapter() {
    fun updateList(list: List<SortModel>) {
        this.sortList = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // A null list reports zero rows, so getView is never asked for a position.
        return sortList?.size ?: 0
    }

    override fun getItem(position: Int): SortModel? {
        return sortList?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var mView = view
        if (mView == null) {
            holder = ViewHolder()
            mView = LayoutInflater.from(
                context
            ).inflate(R.layout.sortlistview_item, null)
            holder.catalogView = mView.findViewById<View>(R.id.catalog) as TextView
            holder.titleView = mView.findViewById<View>(R.id.title) as TextView
            mView.tag = holder
        } else {
            holder = mView.tag as ViewHolder
        }
        this.sortList?.let {
            if (it.isNotEmpty()) {
                val model = it[position]
                // Example: sortLetters "b" uppercases to 'B', code 66; if index 3 is the first
                // entry starting with B, getPositionForSection(66) returns 3, so only row 3 shows
                // the "b" header.
                val sortFirst = model.sortLetters.toUpperCase()[0].code
                // Only the first item of each letter group shows the catalog header
                if (showDivide && position == getPositionForSection(sortFirst)) {
                    holder.catalogView?.setVisible(true)
                    holder.catalogView?.text = model.sortLetters
                } else {
                    holder.catalogView?.setVisible(false)
                }
                holder.titleView?.text = model.name
            }
        }
        return mView as View
    }

    class ViewHolder {
        var catalogView: TextView? = null
        var titleView: TextView? = null
    }

    fun getSections(): Array<out Any>? {
        return null
    }

    /**
     * Scans from index 0 and returns the first index whose uppercased sortLetters starts with the
     * given character code, or -1 when nothing matches or the list is null; a header therefore
     * appears once per letter, at that letter's first entry.
     */
    fun getPositionForSection(section: Int): Int {
        this.sortList?.let {
            for (index in 0 until count) {
                val sortStr = it[index].sortLetters
                val first = sortStr.toUpperCase()
                if (first[0].code == section) {
                    return index
                }
            }
        }
        return -1
    }

    fun getSectionForPosition(position: Int): Int {
        // Uses the raw first character without uppercasing, and returns 0 when the list is null.
        return this.sortList?.get(position)?.sortLetters?.get(0)?.code ?: 0
    }
}
