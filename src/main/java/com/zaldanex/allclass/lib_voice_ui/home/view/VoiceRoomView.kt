/*
 * A RelativeLayout card for one voice-room entry. Its layout is inflated once in init and the
 * child views are cached. updateView then fills them from a MixBlockData item: avatar with a
 * gender-coloured border, nickname, cover, avatar row, popularity count, rich title and a text or
 * icon tag, plus a click that routes the item's action. updateViewParam sets fromBigCell and
 * adjusts spacing. Because updateView reads fromBigCell to decide nickname truncation,
 * updateViewParam should run before updateView.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.misc.appendRichText
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData

class VoiceRoomView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Defaults to true, so nicknames stay whole until updateViewParam(false) is called.
     */
    var fromBigCell = true
    var tvRoomTag: TextView?
    var tvPopularity: TextView?
    var userAvatar: SimpleDraweeView?
    var normalLiveRootView: View?
    var tvTitle: TextView?
    var tagContainer: View?
    var sdTag: SimpleDraweeView?
    var sdBg: SimpleDraweeView?
    var userAvatarListView: UserAvatarListView?
    var tvNickname: TextView?

    init {
        inflate(context, R.layout.layout_voice_room, this)
        tvRoomTag = findViewById(R.id.room_tag)
        tvPopularity = findViewById(R.id.tv_popularity)
        userAvatar = findViewById(R.id.userAvatar)
        normalLiveRootView = findViewById(R.id.voice_rl_root)
        tvTitle = findViewById(R.id.tv_title)
        tagContainer = findViewById(R.id.ll_tag_container)
        sdTag = findViewById(R.id.sd_tag)
        sdBg = findViewById(R.id.live_bg)
        userAvatarListView = findViewById(R.id.IdUserAvatarListView)
        tvNickname = findViewById(R.id.tv_nickname)
    }

    fun updateView(data: MixBlockData?, fromBigBlock: Boolean = false) {
        // These resets run on every call, so a reused view drops the previous item's tag. With
        // null data only they run, and the earlier text, images and click listener remain.
        normalLiveRootView.setVisible(true)
        tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (fromBigBlock) 18f else 14f)
        tagContainer.setVisible(false, true)
        sdTag.setVisible(false)
        this.setVisible(true)
        // Both values carry the user's avatar and border colour into the room block below. Without
        // a user they stay empty and transparent.
        var url = ""
        var genderBg = R.color.transparent
        data?.let { voiceData ->
            voiceData.user?.let { user ->
                url = user.avatarUrl
                // Names of six or more characters become their first five plus "...", so a
                // seven-character name shows five characters and the dots. This happens only
                // outside a big cell.
                if (!fromBigCell && user.nickname.length >= 6) {
                    tvNickname?.let {
                        it.text = "${user.nickname.substring(0, 5)}..."
                    }
                } else {
                    tvNickname?.text = user.nickname
                }
                // Gender 1 maps to the male colour, 2 to the female colour, and anything else to
                // transparent. The same colour is passed on to the avatar row.
                genderBg = when (user.gender) {
                    1 -> {
                        R.color.cl_sex_male
                    }
                    2 -> {
                        R.color.cl_sex_female
                    }
                    else -> {
                        R.color.transparent
                    }
                }
                ImageHelper.loadUrlWithOptions(userAvatar, user.avatarUrl,
                    ImageOptions.Builder()
                        .setRounded(true)
                        .setBorder(ContextCompat.getColor(userAvatar?.context!!, genderBg), 5f).build())
            }
            voiceData.room?.let { roomData ->
                ImageHelper.loadUrl(sdBg, roomData.liveCover)
                // The row starts from a copy of headList. Outside a big block the user's avatar
                // url goes in at index 0, so [a, b] becomes [url, a, b], and with no user an empty
                // url is inserted.
                val list = arrayListOf<String>()
                roomData.headList?.takeIf { it.isNotEmpty() }?.let { list.addAll(it) }
                if (!fromBigBlock) {
                    list.add(0, url)
                }
                userAvatarListView?.updateView(list, fromBigBlock, genderBg)
                tvPopularity?.text = String.format("%s", NumberFormatter.formatLargeCount(roomData.popularity))

                tvTitle?.let { appendRichText(it, roomData.titleTag, roomData.liveTitle) }

                // An icon tag takes priority over the subTag text. When both are empty the
                // container stays hidden, and sdTag stays hidden from the reset above unless an
                // icon is present.
                roomData.tag?.let { tagData ->
                    if (tagData.iconTag.isNullOrEmpty()) {
                        if (tagData.subTag.isNullOrEmpty()) {
                            tagContainer.setVisible(false, true)
                        } else {
                            tvRoomTag?.text = tagData.subTag ?: ""
                            tagContainer.setVisible(true)
                        }
                    } else {
                        sdTag.setVisible(true)
                        ImageHelper.loadUrl(sdTag, tagData.iconTag)
                    }
                }
            }

            // Each update replaces the previous listener. The action is routed only when both the
            // action and the context are non-null.
            findViewById<View>(R.id.voice_rl_root)?.setOnClickListener {
                voiceData.action?.let { action ->
                    context?.let { mContext ->
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(mContext, action)
                    }
                }
            }
        }

    }


    /**
     * 是否来自大Cell
     */
    fun updateViewParam(fromBigCell: Boolean = false) {
        // The margins change only when the avatar row's params are ConstraintLayout.LayoutParams.
        this.fromBigCell = fromBigCell
        (userAvatarListView?.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.leftMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
            layoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.dp_5)
        }
        // Only non-big cells get the extra bottom padding under the title.
        if (!fromBigCell) {
            tvTitle?.setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.dp_5))
        }
    }

}
