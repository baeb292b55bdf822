/*
 * Shows a RecyclerView list of voice-room chat messages and binds each one into a bubble with an
 * optional avatar or icon, a rich-text title, and either rich-text content or a single picture.
 * Incoming messages are first queued with addPendingMessage or addPendingMessages, and only become
 * visible when commitPendingMessages moves them into the displayed list and notifies the adapter.
 * The displayed list is capped loosely by dropping the oldest entries in blocks. onBindViewHolder
 * reads the font-size setting, picks a layout branch per message type, and styles the bubble
 * background from colours carried on the message. Click and long-click events on any part of the
 * row go to the callbacks set from outside, but only for messages that carry a user id.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.load
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_basecore.utils.ColorUtils
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.misc.dp
import com.zaldanex.allclass.lib_common.misc.setAvatarRank
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomMsgEntity
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomChatViewModel

/**
 * The view model is held by the adapter but not read by any of its methods.
 */
class ChatMsgAdapter(
    private val viewModel: RoomChatViewModel
) : RecyclerView.Adapter<ChatMsgAdapter.ChatMsgViewHolder>() {
    companion object {
        /**
         * Trimming starts only once the displayed list holds more than this many entries.
         */
        const val MAX_ITEM_COUNT = 300
        /**
         * Number of oldest entries dropped in one trim.
         */
        const val TRANSFORM_COUNT = 100
    }

    class ChatMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Staging buffer: entries wait here and are invisible to the RecyclerView until
     * commitPendingMessages copies them into messages.
     */
    private val pendingMessages = arrayListOf<RoomMsgEntity<Any>>()
    /**
     * Backing list for getItemCount and onBindViewHolder.
     */
    private val messages = arrayListOf<RoomMsgEntity<Any>>()

    /**
     * Optional listeners; while null, taps and long presses on a row do nothing beyond the user-id
     * check.
     */
    private var clickCallback: ((View, RoomMsgEntity<Any>) -> Unit)? = null
    private var longClickCallback: ((View, RoomMsgEntity<Any>) -> Unit)? = null

    fun setClickCallback(block: (View, RoomMsgEntity<Any>) -> Unit) {
        clickCallback = block
    }

    fun setLongClickCallback(block: (View, RoomMsgEntity<Any>) -> Unit) {
        longClickCallback = block
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMsgViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_msg, parent, false)
        return ChatMsgViewHolder(itemView)
    }

    /**
     * Queues a batch without notifying the adapter; nothing is shown until the next commit.
     */
    fun addPendingMessages(messages: List<RoomMsgEntity<Any>>) {
        pendingMessages.addAll(messages)
    }

    /**
     * Moves every queued entry into the displayed list and returns false only when nothing was
     * queued, so callers can tell whether the list changed.
     */
    fun commitPendingMessages() : Boolean {
        if (pendingMessages.isEmpty()) {
            return false
        }
        // Positive only when the list already holds more than 300 entries, e.g. 301 entries gives
        // 1.
        val beyondSize = messages.size - MAX_ITEM_COUNT
        // Fast path: a single message with no trim needed becomes one animated insertion at the
        // end, e.g. 300 entries plus one gives 301 and an insert at position 300.
        if (pendingMessages.size == 1 && beyondSize <= 0) {
            messages.add(pendingMessages[0])
            notifyItemInserted(itemCount - 1)
        } else {
            // Example: 301 entries and one queued message gives beyondSize 1, so the first 100 are
            // removed, leaving 201, and the add brings it to 202 with a full refresh.
            if (beyondSize > 0) {
                for (index in 0 until TRANSFORM_COUNT) {
                    messages.removeAt(0)
                }
            }
            messages.addAll(pendingMessages)
            notifyDataSetChanged()
        }
        // Cleared only after copying, so the same entries are never committed twice.
        pendingMessages.clear()
        return true
    }

    fun addPendingMessage(entity: RoomMsgEntity<Any>) {
        pendingMessages.add(entity)
    }

    /**
     * Drops both queued and shown messages, so an uncommitted batch cannot reappear after a reset.
     */
    fun clearMessages() {
        pendingMessages.clear()
        messages.clear()
        notifyDataSetChanged()
    }

    /**
     * Rows are recycled, so every branch below sets visibility, listeners and background again
     * rather than relying on the layout defaults.
     */
    override fun onBindViewHolder(holder: ChatMsgViewHolder, position: Int) {
        val entity = messages[position]
        with(holder.itemView) {
            applyFontSize(this)

            val opChat = entity.opChat
            val headimg = opChat?.headimg
            val aviicon = opChat?.avatar_icon
            //是否有头像或头衔
            val hasAvatarOrTitle = !(headimg.isNullOrEmpty() && aviicon.isNullOrEmpty())

            // With an avatar or title the bubble sits beside the image, which is also why its
            // right-hand corners are rounded more below.
            if (hasAvatarOrTitle) {
                // When both are present, avatar_icon wins over headimg; the rank badge is only
                // shown with the icon.
                if (!aviicon.isNullOrEmpty()) {
                    findViewById<SimpleDraweeView>(R.id.chat_avatar).setVisible(false, true)
                    findViewById<SimpleDraweeView>(R.id.chat_image).setVisible(true)
                    val rare = opChat?.avatar_rare ?: 0
                    findViewById<ImageView>(R.id.chat_rare_sr).setAvatarRank(rare)
                    findViewById<SimpleDraweeView>(R.id.chat_image)
                        .load(opChat?.avatar_icon)
                } else {
                    findViewById<ImageView>(R.id.chat_rare_sr).setVisible(false)
                    findViewById<SimpleDraweeView>(R.id.chat_image).setVisible(false)

                    findViewById<SimpleDraweeView>(R.id.chat_avatar).setVisible(true)
                    findViewById<SimpleDraweeView>(R.id.chat_avatar)
                        .load(opChat?.headimg)
                }
                findViewById<TextView>(R.id.chat_title).setVisible(true)

                findViewById<TextView>(R.id.chat_title).setRichTextList(opChat?.title, true)
            } else {
                findViewById<ImageView>(R.id.chat_rare_sr).setVisible(false)
                findViewById<SimpleDraweeView>(R.id.chat_image).setVisible(false)
                findViewById<SimpleDraweeView>(R.id.chat_avatar).setVisible(false)
                findViewById<TextView>(R.id.chat_title).setVisible(false)
            }
            // Picture is hidden and text shown by default; only types 1 and 2 with an icon reverse
            // this.
            findViewById<SimpleDraweeView>(R.id.chat_picture).setVisible(false)
            findViewById<TextView>(R.id.chat_content).setVisible(true)

            if (opChat != null) {
                when (opChat.msg_type) {
                    0 -> {
                        findViewById<TextView>(R.id.chat_content)
                            .setRichTextList(opChat.content, true)
                    }
                    // Types 1 and 2 show the first content item as an image when it has an icon,
                    // otherwise fall back to rendering the content as text.
                    1, 2 -> {
                        val haveEmj = opChat.msg_type == 1
                        // Type 1 caps the picture at 140dp and type 2 at 100dp.
                        val maxWidth = dp(if (haveEmj) 140 else 100)
                        val content = opChat.content?.takeIf { it.isNotEmpty() }?.get(0)
                        if (content != null && !content.icon.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.chat_content).setVisible(false)
                            findViewById<SimpleDraweeView>(R.id.chat_picture).setVisible(true)
                            findViewById<SimpleDraweeView>(R.id.chat_picture).layoutParams?.let {
                                // A wide image (ratio above 1) fixes the width at the cap and lets
                                // the height wrap; any other ratio fixes the height instead.
                                // Example: type 1 with ratio 2 gives width 140dp and, through the
                                // aspect ratio below, height 70dp.
                                it.width = if (content.ratio > 1) {
                                    maxWidth
                                } else {
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                }
                                it.height = if (content.ratio <= 1) {
                                    maxWidth
                                } else {
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                }
                            }
                            // Fresco's aspect ratio is width over height and sizes the wrapped
                            // dimension; a ratio of 0 or below is treated as 1, so the picture
                            // comes out square.
                            findViewById<SimpleDraweeView>(R.id.chat_picture).aspectRatio =
                                if (content.ratio > 0) {
                                    content.ratio
                                } else {
                                    1.0f
                                }
                            findViewById<SimpleDraweeView>(R.id.chat_picture).load(content.icon)
                        } else {
                            findViewById<TextView>(R.id.chat_content)
                                .setRichTextList(opChat.content, true)
                        }
                    }
                    else -> {
                        // Unknown types overwrite the message's own first content item with a
                        // placeholder text; the change stays on the entity, so later binds of it
                        // show the same placeholder.
                        if (opChat.content.isNullOrEmpty()) {
                            opChat.content = arrayListOf(RichTextUIItem())
                        }
                        opChat.content?.getOrNull(0)?.type = 1
                        opChat.content?.getOrNull(0)?.text =
                            context.getString(R.string.not_suppor_msg_type_tips)
                        opChat.content?.getOrNull(0)?.text_cr = "#ffffffff"
                        findViewById<TextView>(R.id.chat_content)
                            .setRichTextList(opChat.content, true)
                    }
                }
            }

            (findViewById<TextView>(R.id.chat_content).background.mutate() as GradientDrawable)
                .apply {
                    // mutate() gives this row its own drawable state so the stroke, colour and
                    // radii set here do not leak to other rows sharing the same background
                    // resource; the cast requires the layout background to be a GradientDrawable.
                    this@apply.setStroke(
                        dp(1),
                        ColorUtils.parseColorOrDefault(entity.opChat?.border_cr, 0)
                    )
                    // A missing or unparsable bg_cr falls back to a translucent black fill, and a
                    // bad border_cr to a transparent stroke.
                    this@apply.setColor(ColorUtils.parseColorOrDefault(entity.opChat?.bg_cr, 0x26000000))
                    // Radii go in x/y pairs in the order top-left, top-right, bottom-right,
                    // bottom-left, so only the two right-hand corners switch between 4dp and 15dp.
                    this@apply.cornerRadii = floatArrayOf(
                        dp(4f),
                        dp(4f),
                        if (hasAvatarOrTitle) {
                            dp(15f)
                        } else {
                            dp(4f)
                        },
                        if (hasAvatarOrTitle) {
                            dp(15f)
                        } else {
                            dp(4f)
                        },
                        if (hasAvatarOrTitle) {
                            dp(15f)
                        } else {
                            dp(4f)
                        },
                        if (hasAvatarOrTitle) {
                            dp(15f)
                        } else {
                            dp(4f)
                        },
                        dp(4f),
                        dp(4f)
                    )
                }

            // One listener instance is shared by all five child views; messages without a user id
            // swallow the click.
            val clickListener = View.OnClickListener {
                if (entity.opUser?.userId.isNullOrEmpty()) {
                    return@OnClickListener
                }
                clickCallback?.invoke(it, entity)
            }
            findViewById<SimpleDraweeView>(R.id.chat_avatar).setOnClickListener(clickListener)
            findViewById<SimpleDraweeView>(R.id.chat_image).setOnClickListener(clickListener)
            findViewById<TextView>(R.id.chat_title).setOnClickListener(clickListener)
            findViewById<TextView>(R.id.chat_content).setOnClickListener(clickListener)
            findViewById<SimpleDraweeView>(R.id.chat_picture).setOnClickListener(clickListener)
            // Returning true consumes the long press; returning false for messages without a user
            // id lets the system handle it normally.
            val longClickListener = View.OnLongClickListener {
                if (entity.opUser?.userId.isNullOrEmpty()) {
                    return@OnLongClickListener false
                }
                longClickCallback?.invoke(it, entity)
                // Stops the parent list from taking over the ongoing touch sequence, such as
                // starting a scroll, once the long press has been handled.
                holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
                true
            }
            findViewById<SimpleDraweeView>(R.id.chat_avatar).setOnLongClickListener(
                longClickListener
            )
            findViewById<SimpleDraweeView>(R.id.chat_image).setOnLongClickListener(
                longClickListener
            )
            findViewById<TextView>(R.id.chat_title).setOnLongClickListener(longClickListener)
            findViewById<TextView>(R.id.chat_content).setOnLongClickListener(longClickListener)
            findViewById<SimpleDraweeView>(R.id.chat_picture).setOnLongClickListener(
                longClickListener
            )
        }
    }

    /**
     * Applies the stored chat font size to the title and content text on every bind, so a changed
     * setting takes effect as rows are rebound.
     */
    private fun applyFontSize(view: View) {
        val textSize =
            VoiceSettings.getInt(view.context, "key_room_chat_font_size")
        // Setting -1 gives 10sp title and 11sp content, 1 gives 14/15 and 2 gives 16/17; any other
        // value, 0 included, gives 12/13.
        val (tipsSp, chatSp) = when (textSize) {
            -1 -> 10f to 11f
            1 -> 14f to 15f
            2 -> 16f to 17f
            else -> 12f to 13f
        }
        view.findViewById<TextView>(R.id.chat_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, tipsSp)
        view.findViewById<TextView>(R.id.chat_content)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, chatSp)
    }
}
