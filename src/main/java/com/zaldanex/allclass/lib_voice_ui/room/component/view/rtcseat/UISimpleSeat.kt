/*
 * Builds a single seat cell entirely in code. Each child view is created as a public property with
 * its initial look, then added to the ConstraintLayout with constraints. The layout anchors on a
 * 60dp background square: the name sits above it, the charm value and default description below
 * it, the avatar image and placeholder are centered on it, and small badges sit at fixed offsets
 * that partly overhang it. Only the background, the avatar frame and the avatar image set ids, so
 * only they serve as sibling anchors. The voice wave, mic-disabled icon, hanging gift and reward
 * cap start GONE, and callers toggle them.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.views.AvatarImageView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GiftHangItemView
import com.zaldanex.allclass.lib_voice_ui.room.component.widgets.DrawableCenterTextView

open class UISimpleSeat(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Given width 0 below with both sides pinned to the parent, so it fills the cell minus its 4dp
     * margins and ellipsizes at the end.
     */
    val seat_user_name = TextView(context).apply {
        gravity = Gravity.CENTER
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(Color.parseColor("#B2FFFFFF"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    }

    val seat_background =
        View(context).apply {
            // Needs this id because most siblings constrain to it.
            id = R.id.simple_seat_background
            setBackgroundResource(R.drawable.bg_seat_avatar)
        }

    val seat_avatar_frame = SimpleDraweeView(context).apply {
        // Needs this id because the voice wave and mic icons anchor to it.
        id = R.id.simple_seat_avatar_frame
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
    }

    val seat_voice_wave = ImageView(context).apply {
        setImageResource(R.drawable.ani_voice_wave)
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = GONE
    }

    val seat_mic_disable = ImageView(context).apply {
        setImageResource(R.drawable.ic_room_mic_disable)
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = GONE
    }

    val seat_avatar_place = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    val seat_avatar_image = AvatarImageView(context).apply {
        id = R.id.simple_seat_avatar_image
    }

    val seat_user_avatar = SimpleDraweeView(context).apply {
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
        hierarchy.setPlaceholderImage(R.drawable.ic_place_head, ScalingUtils.ScaleType.FOCUS_CROP)
        // Drawn as a circle with a 1dp border; no border color is set here.
        hierarchy.roundingParams = RoundingParams().also {
            it.setRoundAsCircle(true)
            it.setBorderWidth(DensityUtils.dp(1f).toFloat())
        }
    }

    val seat_hang_gift = GiftHangItemView(context).apply {
        visibility = GONE
    }

    val seat_reward_cap = SimpleDraweeView(context).apply {
        visibility = GONE
    }

    val seat_charm_value = DrawableCenterTextView(context).apply {
        minWidth = DensityUtils.dp(40)
        compoundDrawablePadding = DensityUtils.dp(2)
        // Bounds are set by hand because setCompoundDrawables uses the drawable's current bounds,
        // giving a 9x7dp icon; if the drawable is null, no icon is shown.
        ContextCompat.getDrawable(context, R.drawable.ic_seat_charm_value)?.also {
            it.setBounds(0, 0, DensityUtils.dp(9), DensityUtils.dp(7))
            setCompoundDrawables(it, null, null, null)
        }
        isSingleLine = true
        setPadding(DensityUtils.dp(4), 0, DensityUtils.dp(4), 0)
        setTextColor(Color.parseColor("#53ffca"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        setBackgroundResource(R.drawable.bg_seat_income_now)
    }

    val seat_default_desc = TextView(context).apply {
        gravity = Gravity.CENTER
        isSingleLine = true
        setPadding(DensityUtils.dp(4), 0, DensityUtils.dp(4), 0)
        setTextColor(Color.parseColor("#7FFFFFFF"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every child above
     * already exists here.
     */
    init {
        layoutChildren()
    }

    /**
     * Add order sets drawing order, so later children draw on top: the avatar image covers the
     * placeholder, which covers the background. Constraints to an id added later, such as the
     * frame to the avatar image, still resolve, because ConstraintLayout matches by id.
     */
    private fun layoutChildren() {
        addView(seat_user_name, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = DensityUtils.dp(4)
            rightMargin = DensityUtils.dp(4)
            bottomMargin = DensityUtils.dp(4)
            bottomToTop = R.id.simple_seat_background
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        })
        addView(seat_background, LayoutParams(DensityUtils.dp(60), DensityUtils.dp(60)).apply {
            topMargin = DensityUtils.dp(28)
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
        })
        // Its top is 26dp below the 50dp avatar's top and it is 36dp tall, so it reaches 62dp and
        // hangs 12dp below the avatar.
        addView(seat_avatar_frame, LayoutParams(DensityUtils.dp(55), DensityUtils.dp(36)).apply {
            topMargin = DensityUtils.dp(26)
            topToTop = R.id.simple_seat_avatar_image
            startToStart = R.id.simple_seat_avatar_image
            endToEnd = R.id.simple_seat_avatar_image
        })
        // The wave and mic icons share the same anchor at the frame's bottom center, 3dp and 2dp
        // up, so they overlap.
        addView(seat_voice_wave, LayoutParams(DensityUtils.dp(8), DensityUtils.dp(5)).apply {
            bottomMargin = DensityUtils.dp(3)
            bottomToBottom = R.id.simple_seat_avatar_frame
            startToStart = R.id.simple_seat_avatar_frame
            endToEnd = R.id.simple_seat_avatar_frame
        })
        addView(seat_mic_disable, LayoutParams(DensityUtils.dp(6), DensityUtils.dp(7)).apply {
            bottomMargin = DensityUtils.dp(2)
            bottomToBottom = R.id.simple_seat_avatar_frame
            startToStart = R.id.simple_seat_avatar_frame
            endToEnd = R.id.simple_seat_avatar_frame
        })
        addView(seat_avatar_place, LayoutParams(DensityUtils.dp(36), DensityUtils.dp(36)).apply {
            topToTop = R.id.simple_seat_background
            startToStart = R.id.simple_seat_background
            bottomToBottom = R.id.simple_seat_background
            endToEnd = R.id.simple_seat_background
        })
        addView(seat_avatar_image, LayoutParams(DensityUtils.dp(50), DensityUtils.dp(50)).apply {
            topToTop = R.id.simple_seat_background
            startToStart = R.id.simple_seat_background
            bottomToBottom = R.id.simple_seat_background
            endToEnd = R.id.simple_seat_background
        })
        // Its right edge is 42dp in from the background's end, so its left edge is at 60 - 42 - 24
        // = -6dp, jutting 6dp past the background's start.
        addView(seat_user_avatar, LayoutParams(DensityUtils.dp(24), DensityUtils.dp(24)).apply {
            rightMargin = DensityUtils.dp(42)
            topToTop = R.id.simple_seat_background
            endToEnd = R.id.simple_seat_background
        })
        // Spans 60 - 26 - 42 = -8dp to 34dp horizontally and 31dp to 73dp vertically, overhanging
        // the background's start by 8dp and its bottom by 13dp.
        addView(seat_hang_gift, LayoutParams(DensityUtils.dp(42), DensityUtils.dp(42)).apply {
            rightMargin = DensityUtils.dp(26)
            topMargin = DensityUtils.dp(31)
            topToTop = R.id.simple_seat_background
            endToEnd = R.id.simple_seat_background
        })
        // Spans 25dp to 65dp horizontally and -8dp to 32dp vertically, overhanging the
        // background's end by 5dp and its top by 8dp.
        addView(seat_reward_cap, LayoutParams(DensityUtils.dp(40), DensityUtils.dp(40)).apply {
            leftMargin = DensityUtils.dp(25)
            bottomMargin = DensityUtils.dp(28)
            bottomToBottom = R.id.simple_seat_background
            startToStart = R.id.simple_seat_background
        })
        // Both this view and the default description sit centered 9dp below the background, so
        // they occupy the same spot.
        addView(seat_charm_value, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp(15)).apply {
            leftMargin = DensityUtils.dp(4)
            rightMargin = DensityUtils.dp(4)
            topMargin = DensityUtils.dp(9)
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToBottom = R.id.simple_seat_background
        })
        addView(seat_default_desc, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp(15)).apply {
            topMargin = DensityUtils.dp(9)
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToBottom = R.id.simple_seat_background
        })
    }
}
