/*
 * Shows one gift effect: an effect video plus a banner naming the sender, the gift and, when
 * present, the receiver, all taken from a RoomEffectEntity. Construction inflates the layout,
 * hides it and wires the video's end and error events to onPlayCallback. bindEffect makes the view
 * visible, starts the video unless isAll is set, and then fills the banner. clean hides the view
 * again and drops the bound entity. Set onPlayCallback before bindEffect, or the start signal is
 * missed.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanex.allclass.lib_alpha_player.VideoScaleType
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.setAvatarRank
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.effect.RoomEffectEntity
import kotlinx.android.synthetic.main.layout_room_gifteffect.view.*

class RoomGiftEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.layout_room_gifteffect, this)
        effectVideoView.setVideoScaleType(VideoScaleType.ScaleTopFill)
        // Failure and normal completion are reported the same way, so a listener cannot tell them
        // apart.
        effectVideoView.setOnErrorListener {
            onPlayCallback?.invoke(1)
        }
        effectVideoView.setOnCompleteListener {
            onPlayCallback?.invoke(1)
        }
        // The view stays hidden until bindEffect is called.
        roomEffectRootView.setVisible(false)
    }

    // The entity last passed to bindEffect; clean sets it back to null.
    var effectEntity: RoomEffectEntity? = null

    /**
     * Told 0 when an effect video starts and 1 when it has ended or failed.
     */
    var onPlayCallback: ((Int) -> Unit)? = null

    // Only hides the view and forgets the entity; nothing here touches the video view.
    fun clean() {
        roomEffectRootView.setVisible(false)
        effectEntity = null
    }


    fun bindEffect(entity: RoomEffectEntity, isAll: Boolean = false) {
        roomEffectRootView.setVisible(true)
        this.effectEntity = entity
        // With isAll set, no video starts and the 0 signal is not sent; only the banner is filled.
        // A count of 0 or less is passed to the player as 1.
        if (!isAll) {
            effectVideoView.setVideoPath(
                entity.downTask?.filePath.orEmpty(),
                if (entity.count >= 1) entity.count else 1
            )
            onPlayCallback?.invoke(0)
        }
        // yLocation is a percentage (0..100) used as the sender container's vertical bias
        entity.giftInfo?.yLocation?.run {
            // For example, a yLocation of 30 gives a bias of 0.3. Values outside 0..100 leave the
            // existing bias unchanged.
            if (this in 0..100) {
                val layoutParams =
                    roomEffectSenderContainer.layoutParams as LayoutParams
                layoutParams.verticalBias = entity.giftInfo!!.yLocation / 100.0f
                roomEffectSenderContainer.layoutParams = layoutParams
            }
        }
        // The sender container is shown only when giftPos has a non-empty toUid.
        roomEffectSenderContainer.setVisible(!entity.giftPos?.toUid.isNullOrEmpty())
        entity.sender?.run {
            if (userId.isNullOrEmpty()) {
                // This returns from bindEffect itself, so the images and texts keep whatever the
                // previous entity set.
                return
            }
            roomEffectSenderAvatar.setVisible(!avatarImage.isNullOrEmpty())
            roomEffectSenderhead.setVisible(avatarImage.isNullOrEmpty())
            ImageHelper.loadUrl(roomEffectSenderBrand, avatarYbrand)
            ImageHelper.loadUrl(roomEffectSenderhead, avatarUrl)
            ImageHelper.loadUrl(roomEffectSenderAvatar, avatarImage)
            roomEffectSenderAvatarSR.setAvatarRank(avatarRare)

            // Without giftPos, the title and the description both use the effect_des_noto format,
            // filled with the nickname and the gift name.
            if (entity.giftPos == null) {
                roomEffecttitle.text =
                    String.format(
                        context.getString(R.string.effect_des_noto),
                        nickname
                            ?: ""
                    )
                roomEffectDes.text =
                    String.format(
                        context.getString(R.string.effect_des_noto),
                        entity.giftInfo?.giftName
                            ?: ""
                    )
            } else {
                // When isAll is set and mode is 1, the all_mic string replaces the receiver's
                // nickname.
                roomEffecttitle.text = String.format(
                    context.getString(R.string.effect_des_from), nickname,
                    if (isAll && entity.mode == 1) resources.getString(R.string.all_mic) else entity.giftPos?.toNickname
                        ?: ""
                )
                if (isAll) {
                    roomEffectDes.text = String.format(
                        context.getString(R.string.small_effect_des),
                        entity.giftInfo?.giftName
                            ?: "",
                        entity.giftPos?.comboTimes.toString()
                    )
                } else {
                    roomEffectDes.text = String.format(
                        context.getString(R.string.effect_des_to),
                        entity.giftInfo?.giftName
                            ?: ""
                    )
                }
                ImageHelper.loadUrl(roomEffectTohead, entity.giftPos?.toAvatar)
            }
        }
    }
}
