/*
 * Fills a large box cell with a BoxBean: a description, a theme tip icon, a label, cover and tag
 * images, and up to two pay buttons built from its single and ten entries. The init block inflates
 * the layout first, so every view that bindData later looks up by id already exists. Each pay
 * button gets a count in a lazily loaded font, a leading icon chosen by the entry's type, and a
 * click that hands the bean and that entry to block. A type-2 button is enabled only while
 * MysteryBoxFragment.currentIntegral() is at least its count, checked once at bind time.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.BoxBean
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryBean

/**
 * block receives true for the single button and false for the ten button, then the bound bean and
 * the clicked entry; when block is null, clicks on either button do nothing.
 */
class HomeBoxBigCellView(
    context: Context, attr: AttributeSet? = null, val block: ((boolean: Boolean, b: BoxBean, LotteryBean) -> Unit)? = null
) : ConstraintLayout(context, attr) {

    /**
     * Loaded on first bind and shared by both count labels; a null result leaves those labels in
     * the default typeface.
     */
    private val dincondTypeface: Typeface? by lazy { ResourcesCompat.getFont(context, R.font.dincond_black) }

    private val yfDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.box_yinfu)?.apply {
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds here
            // the icon would have zero size.
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    private val cjqDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.box_cjq)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    private val jfDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.box_jf)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    init {
        inflate(context, R.layout.layout_box_big_cell_item, this)
    }

    fun bindData(bean: BoxBean) {
        findViewById<TextView>(R.id.tv_des)?.apply {
            text = bean.des
            setVisible(bean.des.isNotEmpty())
        }

        findViewById<ImageView>(R.id.iv_tips).setVisible(bean.themeUrl.isNotEmpty())
        // The listener is installed only when themeUrl is non-empty, which matches the visibility
        // set just above.
        findViewById<ImageView?>(R.id.iv_tips)?.takeIf { bean.themeUrl.isNotEmpty() }?.apply {
            setOnClickListener {
                // Opens the theme page as a web action
                val ctx = this@HomeBoxBigCellView.context
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode1
                // The WebIntent is made through its no-argument declared constructor, which is set
                // accessible first, then given the theme url and a height ratio of 1 before it is
                // routed under actionCode1.
                val declaredConstructor = WebIntent::class.java.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                val param = declaredConstructor.newInstance() as Any
                entity.param = param
                (param as WebIntent).apply {
                    url = bean.themeUrl
                    heightRatio = 1F
                }
                if (ctx != null) {
                    AppContext.routeParser!!.parserRouteAction(ctx, entity)
                }
            }
        }

        findViewById<RoundTextView>(R.id.tv_label).setVisible(bean.label.isNotEmpty())
        findViewById<RoundTextView?>(R.id.tv_label)?.takeIf { bean.label.isNotEmpty() }?.text = bean.label

        findViewById<SimpleDraweeView>(R.id.sv_them).let {
            ImageHelper.loadUrl(it, bean.cover)
        }

        // The tag url is still passed to loadUrl when it is empty; only the visibility decides
        // whether the tag shows.
        findViewById<SimpleDraweeView>(R.id.sv_tag).setVisible(bean.tag.isNotEmpty())
        findViewById<SimpleDraweeView>(R.id.sv_tag).let {
            ImageHelper.loadUrl(it, bean.tag)
        }

        // Both buttons start hidden so that a bean without single or ten shows no stale button
        // from an earlier bind of this view.
        findViewById<LinearLayout>(R.id.ll_ten).setVisible(false)
        findViewById<LinearLayout>(R.id.ll_single).setVisible(false)

        bean.single?.let { single ->
            findViewById<TextView>(R.id.tv_single_pay).apply {
                typeface = dincondTypeface
                text = single.count.toString()
            }

            findViewById<TextView>(R.id.tv_single_title).let {
                it.text = single.title
            }

            findViewById<LinearLayout>(R.id.ll_single).apply {
                setVisible(true)
                if (single.type == 2) {
                    // For example, a count of 50 with 30 points disables the button and dims it to
                    // 0.4 alpha, while exactly 50 enables it, since the test is >=.
                    val isEnable = MysteryBoxFragment.currentIntegral() >= single.count
                    findViewById<LinearLayout>(R.id.ll_single).setEnabled(isEnable)
                    findViewById<LinearLayout>(R.id.ll_single).setAlpha(if (isEnable) 1F else 0.4F)
                } else {
                    // Other types are always enabled and opaque, which also undoes a dimmed state
                    // left by an earlier type-2 bind.
                    findViewById<LinearLayout>(R.id.ll_single).setEnabled(true)
                    findViewById<LinearLayout>(R.id.ll_single).setAlpha(1F)
                }
            }
            findViewById<LinearLayout>(R.id.ll_single).setOnClickListener {
                block?.invoke(true, bean, single)
            }
            findViewById<TextView>(R.id.tv_single_pay).setCompoundDrawables(getTypeDrawable(single.type), null, null, null)
        }

        bean.ten?.let { ten ->
            findViewById<TextView>(R.id.tv_ten_pay).apply {
                typeface = dincondTypeface
                text = ten.count.toString()
            }

            findViewById<TextView>(R.id.tv_ten_title).let {
                it.text = ten.title
            }

            findViewById<LinearLayout>(R.id.ll_ten).apply {
                setVisible(true)
                if (ten.type == 2) {
                    // Same rule as the single button, compared against the ten entry's own count.
                    val isEnable = MysteryBoxFragment.currentIntegral() >= ten.count
                    findViewById<LinearLayout>(R.id.ll_ten).setEnabled(isEnable)
                    findViewById<LinearLayout>(R.id.ll_ten).setAlpha(if (isEnable) 1F else 0.4F)
                } else {
                    findViewById<LinearLayout>(R.id.ll_ten).setEnabled(true)
                    findViewById<LinearLayout>(R.id.ll_ten).setAlpha(1F)
                }
            }

            findViewById<LinearLayout>(R.id.ll_ten).setOnClickListener {
                block?.invoke(false, bean, ten)
            }

            findViewById<TextView>(R.id.tv_ten_pay).setCompoundDrawables(getTypeDrawable(ten.type), null, null, null)
        }
    }

    /**
     * Maps 1 to cjqDrawable, 2 to jfDrawable, and any other value, for example 0, to yfDrawable;
     * the result is null if that resource could not be loaded.
     */
    private fun getTypeDrawable(type: Int): Drawable? {
        return when (type) {
            1 -> cjqDrawable
            2 -> jfDrawable
            else -> yfDrawable
        }
    }

}
