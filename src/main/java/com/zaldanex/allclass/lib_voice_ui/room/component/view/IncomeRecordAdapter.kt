/*
 * Lists income records in a RecyclerView. Each row shows the sender, the gift name and count, the
 * amount with a currency label, and an optional avatar bonus line. applyPage feeds PageHead
 * results: page 1 or lower replaces the list, and higher pages append. pageIndex keeps the page
 * number last applied.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.IncomeRecordEntity

class IncomeRecordAdapter : RecyclerView.Adapter<IncomeRecordAdapter.IncomeRecordViewHolder>() {

    private val items = mutableListOf<IncomeRecordEntity>()

    var pageIndex = 1

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncomeRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_income_record, parent, false
        )
        return IncomeRecordViewHolder(view)
    }

    fun applyPage(head: PageHead<IncomeRecordEntity>) {
        // Example: pindex 1 clears the rows and then adds its list, while pindex 2 keeps those
        // rows and appends. A null list still updates pageIndex and refreshes.
        if (head.pindex <= 1) {
            items.clear()
        }
        pageIndex = head.pindex
        head.list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: IncomeRecordViewHolder, position: Int) {
        val info = items[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.income_sender).apply {
            text = "${info.nickname}${context.getString(R.string.gift_send)}"
        }
        itemView.findViewById<TextView>(R.id.income_giftname).apply {
            text = "${info.gname} x${info.gnum}"
        }
        itemView.findViewById<TextView>(R.id.income_money).apply {
            // currency 2 labels the amount with title_cat_food; every other value uses
            // title_money.
            text = "+ ${info.money} ${context.getString(if (info.currency == 2) R.string.title_cat_food else R.string.title_money)}"
        }
        itemView.findViewById<TextView>(R.id.income_avatar_bonus).apply {
            // Hidden when avatar_bonus is 0 or negative; its text is still set below either way.
            setVisible(info.avatar_bonus > 0)
        }
        val sp = SpannableString("${info.avatar_words} + ${info.avatar_bonus} ${itemView.context.getString(R.string.title_money)}")
        // Shrinks only the avatar_words prefix to 12 (true makes the size dp). For example, words
        // "Top" with bonus 5 give "Top + 5 " plus the money label, with characters 0 to 3 shown
        // small.
        sp.setSpan(AbsoluteSizeSpan(12, true), 0, info.avatar_words.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(R.id.income_avatar_bonus).apply {
            text = sp
        }
    }

    class IncomeRecordViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
