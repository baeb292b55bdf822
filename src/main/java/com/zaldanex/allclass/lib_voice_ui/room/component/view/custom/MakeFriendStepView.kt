/*
 * Shows a three-step progress indicator inflated from a layout, made of three RoundTextView step
 * badges and two line views. updateSteps takes a step count and recolours each badge's fill,
 * stroke and text, and each line. The whole look follows from that count, and the view does not
 * keep the step itself.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R

/**
 * Only this two-argument constructor exists, so the view can be inflated from XML but not built
 * from a Context alone.
 */
class MakeFriendStepView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    init {
        View.inflate(context, R.layout.voice_make_friend_step_view, this)
    }

    /**
     * Each element lights up once step passes its threshold: step 1 lights tv_step_one and
     * tv_step_two_line, and step 2 adds tv_step_two and tv_step_three_line. Step 3 or more lights
     * everything, while 0 or less leaves all in the plain colours.
     */
    fun updateSteps(step: Int) {
        findViewById<TextView>(R.id.tv_step_two_line).setTextColor(
            ContextCompat.getColor(
                context,
                if (step > 0) R.color.cl_FF668a else R.color.cl_c1c1c1
            )
        )
        findViewById<TextView>(R.id.tv_step_three_line).setTextColor(
            ContextCompat.getColor(
                context,
                if (step > 1) R.color.cl_FF668a else R.color.cl_c1c1c1
            )
        )
        findViewById<RoundTextView>(R.id.tv_step_one).apply {
            // Fill and stroke colours go through the RoundTextView's delegate, while text colour
            // is set on the view itself below.
            delegate.setSolidColor(
                ContextCompat.getColor(
                    context,
                    if (step > 0) R.color.cl_FF668a else R.color.cl_f1f1f1
                )
            )
        }
        findViewById<RoundTextView>(R.id.tv_step_two).apply {
            delegate.setSolidColor(
                ContextCompat.getColor(
                    context,
                    if (step > 1) R.color.cl_FF668a else R.color.cl_f1f1f1
                )
            )
        }
        findViewById<RoundTextView>(R.id.tv_step_three).apply {
            delegate.setSolidColor(
                ContextCompat.getColor(
                    context,
                    if (step > 2) R.color.cl_FF668a else R.color.cl_f1f1f1
                )
            )
        }

        // Strokes use the same on/off thresholds as the fills, but a different plain colour.
        findViewById<RoundTextView>(R.id.tv_step_one).apply {
            delegate.setStrokeColor(
                ContextCompat.getColor(context, if (step > 0) R.color.cl_FF668a else R.color.cl_c1c1c1)
            )
        }
        findViewById<RoundTextView>(R.id.tv_step_two).apply {
            delegate.setStrokeColor(
                ContextCompat.getColor(context, if (step > 1) R.color.cl_FF668a else R.color.cl_c1c1c1)
            )
        }
        findViewById<RoundTextView>(R.id.tv_step_three).apply {
            delegate.setStrokeColor(
                ContextCompat.getColor(context, if (step > 2) R.color.cl_FF668a else R.color.cl_c1c1c1)
            )
        }

        findViewById<RoundTextView>(R.id.tv_step_one).apply {
            // Text flips between its own pair of colour resources, following the same thresholds
            // as the badge fills.
            setTextColor(ContextCompat.getColor(context, if (step > 0) R.color.cl_ffffff else R.color.cl_666666))
        }
        findViewById<RoundTextView>(R.id.tv_step_two).apply {
            setTextColor(ContextCompat.getColor(context, if (step > 1) R.color.cl_ffffff else R.color.cl_666666))
        }
        findViewById<RoundTextView>(R.id.tv_step_three).apply {
            setTextColor(ContextCompat.getColor(context, if (step > 2) R.color.cl_ffffff else R.color.cl_666666))
        }
    }
}
