/*
 * Renders one compact mystery box cell. bindBox fills the inflated layout from a BoxBean: a tag, a
 * cover, a label, a description and up to two purchase options, single and ten. Left and right
 * cells differ in the background and in bias and margin values picked from isRight. Each option's
 * icon comes from getDrawableForType. A tap on an option goes to the block callback with the bean
 * and that option. Visibility, enabled state and alpha are set on every bind rather than assumed.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_common.AppController
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.BoxBean
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryBean

/**
 * The block gets true when the single option is tapped and false for the ten option; with no
 * block, taps do nothing.
 */
class HomeBoxSmallCellView(context: Context, attr: AttributeSet? = null
                                    , val block: ((singleOrTen: Boolean, boxBean: BoxBean, item: LotteryBean) -> Unit)? = null
) : ConstraintLayout(context, attr) {
    init {
        // Inflates the cell layout into this view; bindBox finds every child by id in it, so the
        // ids used there must exist in that layout.
        View.inflate(context, R.layout.layout_box_small_cell_item, this)
    }

    private val dincondTypeface by lazy {
        ResourcesCompat.getFont(context, R.font.dincond_black)
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables draws with the
     * drawable's own bounds, which would otherwise be empty; one instance serves every bind.
     */
    private val yfDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.box_yinfu_small)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    private val cjqDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.box_cjq_small)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    private val jfDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.box_jf)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    fun bindBox(bean: BoxBean) {
        // The placeholder text shows only for a blank cell: id 0, no single or ten option, and an
        // empty cover.
        findViewById<TextView>(R.id.tv_empty_view).setVisible(bean.id == 0 && bean.ten == null && bean.single == null && bean.cover.isEmpty())
        if (bean.tag.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.sv_tag).setVisible(false)
        } else {
            val layoutParams = findViewById<SimpleDraweeView>(R.id.sv_tag).layoutParams
            (layoutParams as? ConstraintLayout.LayoutParams)?.horizontalBias = if (bean.isRight) 0.05f else 0.115f
            ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.sv_tag), bean.tag)
            findViewById<SimpleDraweeView>(R.id.sv_tag).setVisible(true)
        }

        // The cover shifts the other way: 0.357 for right cells, 0.643 for left ones.
        findViewById<SimpleDraweeView>(R.id.sv_them).layoutParams.apply {
            (this as? ConstraintLayout.LayoutParams)?.horizontalBias = if (bean.isRight) 0.357f else 0.643f
        }

        findViewById<View>(R.id.place_line).layoutParams.apply {
            (this as? ConstraintLayout.LayoutParams)?.marginEnd = DensityUtils.dp2px(if (bean.isRight) 6 else 4)
        }

        findViewById<ImageView>(R.id.iv_tips).setVisible(bean.themeUrl.isNotEmpty())
        // The listener is set only when a theme URL exists; with an empty URL the icon is hidden,
        // so a listener left from an earlier bind cannot be reached.
        if (bean.themeUrl.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_tips)?.setOnClickListener {
                // open the theme page in a web view through the router
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode1
                // The no-argument WebIntent constructor is fetched by reflection and made
                // accessible so it can be called even if it is not public.
                val constructor = WebIntent::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val webIntent = constructor.newInstance()
                entity.param = webIntent
                webIntent.url = bean.themeUrl
                webIntent.heightRatio = 1f
                if (context != null) {
                    AppController.routeParser!!.parserRouteAction(context, entity)
                }
            }
        }

        findViewById<RoundTextView>(R.id.tv_label).setVisible(bean.label.isNotEmpty())
        findViewById<RoundTextView>(R.id.tv_label)?.apply {
            // Text is replaced only for a non-empty label; otherwise the view is hidden and keeps
            // its old text.
            if (bean.label.isNotEmpty()) text = bean.label
        }
        ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.sv_them), bean.cover)
        findViewById<TextView>(R.id.tv_des)?.apply {
            text = bean.des
            // Marking the text selected lets a TextView with marquee ellipsizing scroll a long
            // description.
            isSelected = true
            setVisible(bean.des.isNotEmpty())
        }

        findViewById<ImageView>(R.id.iv_bg)?.setImageResource(if (bean.isRight) R.drawable.ic_box_small_cell_right_bg else R.drawable.ic_box_small_cell_left_bg)
        // Both option rows are hidden first so a rebound cell never shows an option that the new
        // bean lacks.
        findViewById<LinearLayout>(R.id.ll_ten).setVisible(false)
        findViewById<LinearLayout>(R.id.ll_single).setVisible(false)
        val single = bean.single
        if (single != null) {
            // The count is shown as plain digits in the condensed font, with the type icon to its
            // left.
            findViewById<TextView>(R.id.tv_single_pay)?.typeface = dincondTypeface
            findViewById<TextView>(R.id.tv_single_pay)?.text = "${single.count}"
            findViewById<TextView>(R.id.tv_single_title)?.text = single.title
            findViewById<LinearLayout>(R.id.ll_single).setVisible(true)
            val boxLayout = findViewById<LinearLayout>(R.id.ll_single)
            // Type 2 is paid with points (积分), like the big cell. The button dims to 0.4 alpha and
            // is disabled only when the points are below the count. With 100 points, a count of
            // 100 stays enabled and a count of 101 does not. Other types reset to enabled so a
            // rebound view drops an earlier disabled state.
            if (single.type == 2) {
                val balance = MysteryBoxFragment.currentIntegral() < single.count
                boxLayout.isEnabled = !balance
                boxLayout.alpha = if (balance) 0.4f else 1f
            } else {
                boxLayout.isEnabled = true
                boxLayout.alpha = 1f
            }
            findViewById<TextView>(R.id.tv_single_pay).setCompoundDrawables(getDrawableForType(single.type), null, null, null)
            boxLayout.setOnClickListener {
                block?.invoke(true, bean, single)
            }
        }

        val ten = bean.ten
        if (ten != null) {
            findViewById<TextView>(R.id.tv_ten_pay)?.typeface = dincondTypeface
            findViewById<TextView>(R.id.tv_ten_pay)?.text = "${bean.ten?.count}"
            findViewById<TextView>(R.id.tv_ten_title)?.text = bean.ten?.title
            findViewById<LinearLayout>(R.id.ll_ten).setVisible(true)
            val tenLayout = findViewById<LinearLayout>(R.id.ll_ten)
            // Same points rule as the single option.
            if (ten.type == 2) {
                val balance = MysteryBoxFragment.currentIntegral() < ten.count
                tenLayout.isEnabled = !balance
                tenLayout.alpha = if (balance) 0.4f else 1f
            } else {
                tenLayout.isEnabled = true
                tenLayout.alpha = 1f
            }
            findViewById<TextView>(R.id.tv_ten_pay).setCompoundDrawables(getDrawableForType(ten.type), null, null, null)
            tenLayout.setOnClickListener {
                block?.invoke(false, bean, ten)
            }
        }
    }

    /**
     * Type 1 selects the cjq icon and type 2 the jf points icon; any other value, for example 0 or
     * 3, falls back to yf.
     */
    private fun getDrawableForType(type: Int) = when (type) {
        1 -> cjqDrawable
        2 -> jfDrawable
        else -> yfDrawable
    }
}
