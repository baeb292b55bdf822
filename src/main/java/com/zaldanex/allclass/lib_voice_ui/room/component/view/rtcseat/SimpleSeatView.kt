/*
 * Abstract seat view that maps a SeatPosInfo onto the child views inherited from UISimpleSeat.
 * bindSeat stores the info, then either fills name, avatar, frame, mute state, pendant, charm and
 * cap for a seated user, or shows a position label and placeholder for an empty seat.
 * layoutChildren clears the stored info, resets the children and hides the view. Subclasses supply
 * the frame, placeholder and add icons and the label, which bindSeat reads on every call.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo

abstract class SimpleSeatView : UISimpleSeat {

    var seatPosInfo: SeatPosInfo? = null

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // initView runs inside this constructor, so a subclass override executes before that
        // subclass's own property initializers.
        initView(context)
    }

    open fun initView(context: Context) {
    }

    /**
     * Returns the children to the empty-seat state: clears the name and restores visibilities, but
     * leaves the frame and placeholder images as they were last loaded.
     */
    private fun resetSeat() {
        seat_user_name.text = ""
        setVisible(seat_charm_value, false)
        setVisible(seat_default_desc, true)
        setVisible(seat_avatar_place, true)
        setVisible(seat_mic_disable, false)
        setVisible(seat_user_avatar, false)
        setVisible(seat_reward_cap, false)
        setVisible(seat_voice_wave, false)
        stopVoiceWave()
        seat_avatar_image.reset()
        seat_hang_gift.reset()
    }


    fun loadAvatarImage(image: String, rare: Int) {
        seat_avatar_image.setAvatar(image, rare)
    }

    fun getPosInfo() = seatPosInfo

    abstract val defaultFrame: Int
    abstract val defaultPlace: Int
    abstract val defaultAdded: Int
    abstract fun getPositionLabel(position: Int): String


    fun startVoiceWave() {
        val background = seat_voice_wave.drawable
        if (background is AnimationDrawable) {
            // One-shot, with stop before start, so each call replays the wave once from its first
            // frame.
            background.isOneShot = true
            background.stop()
            background.start()
        }
    }

    fun stopVoiceWave() {
        val background = seat_voice_wave.drawable
        if (background is AnimationDrawable) {
            background.stop()
        }
    }

    fun setCharmValue(charm: Long) {
        seat_charm_value.text = NumberFormatter.formatCountWan(charm)
    }

    fun showHangGift(userId: String, hangGift: Long, isSlide: Boolean) {
        seat_hang_gift.startCountdown(userId, hangGift, isSlide)
    }


    fun layoutChildren() {
        // Cleared first, so getPosInfo returns null while the seat is hidden.
        seatPosInfo = null
        resetSeat()
        setVisible(this, false)
    }

    fun bindSeat(info: SeatPosInfo) {
        setVisible(this, true)
        seatPosInfo = info
        val seatUser = info.userInfo
        if (seatUser != null) {
            seat_user_name.text = seatUser.nickname
            setVisible(seat_avatar_place, false)
            setVisible(seat_user_avatar, true)
            // hierarchy may be null; then the circular crop and the gender-based border are
            // skipped, but the avatar URL still loads.
            seat_user_avatar.hierarchy?.let {
                val params = RoundingParams().apply {
                    setRoundAsCircle(true)
                    setBorderWidth(DensityUtils.dpToPx(1f))
                    setBorderColor(
                        (if (seatUser.gender == 1) {
                            0xff64cfff
                        } else {
                            0xffff929e
                        }).toInt()
                    )
                }
                it.roundingParams = params
            }
            ImageHelper.loadUrl(seat_user_avatar, seatUser.avatarUrl)

            val avatarImage = seatUser.avatarImage.orEmpty()
            val avatarRare = seatUser.avatarRare
            loadAvatarImage(avatarImage, avatarRare)

            // 麦位框
            if (!seatUser.frame.isNullOrEmpty()) {
                ImageHelper.loadUrl(seat_avatar_frame, seatUser.frame)
            } else {
                ImageHelper.loadResource(seat_avatar_frame, defaultFrame)
            }

            // A muteStatus of 1 shows the mute icon, hides the wave and stops its animation; any
            // other value shows the wave view without starting it.
            setVisible(seat_mic_disable, seatUser.muteStatus == 1)
            setVisible(seat_voice_wave, seatUser.muteStatus != 1)
            if (seatUser.muteStatus == 1) {
                stopVoiceWave()
            }


            // 挂坠
            seat_hang_gift.bind(seatUser.userId, seatUser.hangGift)

            setVisible(seat_default_desc, false)
            setVisible(seat_charm_value, true)
            setCharmValue(seatUser.charmValue)
            if (!seatUser.rewardCap.isNullOrEmpty()) {
                setVisible(seat_reward_cap, true)
                ImageHelper.loadUrl(seat_reward_cap, seatUser.rewardCap)
            } else {
                setVisible(seat_reward_cap, false)
            }
        } else {
            // position label
            seat_default_desc.text = getPositionLabel(info.position)
            // An enabled empty seat shows defaultPlace; a disabled one shows defaultAdded.
            val place = if (info.enable) {
                defaultPlace
            } else {
                defaultAdded
            }
            seat_avatar_place.setImageResource(place)
            ImageHelper.loadResource(seat_avatar_frame, defaultFrame)
            // resetSeat runs after the label and images are set; it keeps seat_default_desc and
            // seat_avatar_place visible, hides the user-only children and clears the name.
            resetSeat()
        }
    }

}
