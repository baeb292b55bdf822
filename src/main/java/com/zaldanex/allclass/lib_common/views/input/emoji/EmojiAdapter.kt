/*
 * Feeds a RecyclerView grid of emoji in which position 0 is a title header, the last position is a
 * blank spacer, and every position between shows one code from EmojiData. Each cell is a plain
 * AppCompatTextView built in onCreateViewHolder and filled in onBindViewHolder, where a tap passes
 * the emoji string to the listener given to the constructor.
 */
package com.zaldanex.allclass.lib_common.views.input.emoji

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.misc.DensityUtils

class EmojiAdapter constructor(
    private val listener: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class SpacerViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)
    class HeaderViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)
    class EmojiViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)


    override fun getItemCount(): Int {
        /**
         * The two extra rows are the header and the spacer; with 10 codes the list has 12
         * positions, and with no codes it still has 2.
         */
        return EmojiData.emojiCodes.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> EmojiData.TYPE_HEADER
            // Position 0 is matched first, so the header wins even in the smallest list; in a
            // 12-item list, position 11 is the spacer.
            itemCount - 1 -> EmojiData.TYPE_SPACER
            else -> EmojiData.TYPE_EMOJI
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            EmojiData.TYPE_EMOJI -> {
                // Positions are shifted by one for the header: position 1 reads index 0 and
                // position 10 reads index 9.
                val emojiCode = EmojiData.emojiCodes[position - 1]
                (holder.itemView as? AppCompatTextView)?.apply {
                    val string = EmojiData.toEmojiString(emojiCode)
                    text = string
                    // The listener is set again on every bind, so a recycled cell always sends the
                    // emoji it currently shows.
                    setOnClickListener {
                        listener.invoke(string)
                    }
                }
            }
            EmojiData.TYPE_HEADER -> {
                (holder.itemView as? AppCompatTextView)?.apply {
                    setText(EmojiData.allTitleRes)
                }
            }
            EmojiData.TYPE_SPACER -> {
                (holder.itemView as? AppCompatTextView)?.apply {
                    text = ""
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EmojiData.TYPE_EMOJI -> {
                EmojiViewHolder(AppCompatTextView(parent.context).apply {
                    textSize = 20f
                    gravity = Gravity.CENTER
                    setPadding(0, DensityUtils.dp(5), 0, DensityUtils.dp(5))
                    setTextColor(Color.BLACK)
                })
            }
            EmojiData.TYPE_HEADER -> {
                HeaderViewHolder(AppCompatTextView(parent.context).apply {
                    textSize = 12f
                    gravity = Gravity.LEFT
                    setPadding(DensityUtils.dp(16), DensityUtils.dp(10), 0, DensityUtils.dp(5))
                    setTextColor(Color.BLACK)
                }
                )
            }
            else -> {
                SpacerViewHolder(AppCompatTextView(parent.context).apply {
                    textSize = 20f
                    setPadding(0, DensityUtils.dp(5), 0, DensityUtils.dp(5))
                })
            }
        }
    }
}
