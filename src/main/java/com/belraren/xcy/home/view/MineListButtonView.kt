/*
 * Renders one row of the "mine" menu: a title, an optional left icon, right-side text or avatar,
 * an arrow, a divider and a news badge, all inflated from a layout. A row is first configured from
 * XML attributes. When it is built with a MenuItemInfo, that item's title, sub text, icon and
 * right-side content then override the XML values, and tapping the row hands the item's action to
 * the app route parser. For type 3 items that have both sub text and flash text, an RxJava
 * interval flips between the two right-side text views every three seconds. The timer stops on
 * detach and on loss of window focus, and restarts when focus returns.
 */
package com.belraren.xcy.home.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.util.RateLimiter
import com.zaldanex.allclass.lib_common.misc.AvatarViewUtilsKt.setAvatarRank
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.ViewSwapAnimator
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.MenuItemInfo

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class MineListButtonView : FrameLayout {

    /**
     * XML entry point: it passes no MenuItemInfo, so only the styled attributes configure the row.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, null, attrs)

    constructor(
        context: Context,
        info: MenuItemInfo?,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        View.inflate(context, R.layout.view_mine_list_item_button, this)
        // With no primary constructor, Kotlin runs property initializers before this body, so the
        // itemInfo declaration below does not reset this assignment to null.
        itemInfo = info
        // Styled attributes are applied first, so every value set from info below overrides the
        // XML values.
        applyStyledAttributes(context, attrs)
        if (info != null) {
            findViewById<TextView>(R.id.tv_title).text = info.title

            findViewById<TextView>(R.id.tvRightText).let {
                it.setRichTextList(info.subText)
                it.setVisible(!(info.subText.isNullOrEmpty()))
            }

            findViewById<SimpleDraweeView>(R.id.iv_left_icon).let {
                ImageHelper.loadUrl(it, info.icon)
                // The icon is hidden only when its URL is empty and the item is not a settings
                // entry; a settings item keeps the view shown even without a URL.
                it.setVisible(!(info.icon.isNullOrEmpty() && info.type != MenuItemInfo.MENU_TYPE_SETTING))
            }


            bindRightText(info)

            findViewById<ConstraintLayout>(R.id.itemView).setOnClickListener {
                // Repeated taps within the debounce window are dropped before any routing happens.
                if (RateLimiter.isDebounced()) return@setOnClickListener
                val action = info.action
                context?.let {
                    action?.let {
                        // Expects routeParser to be already set; when the item has no action,
                        // nothing happens.
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, action)
                    }
                }
            }
        }
    }

    var showDivide = false
    var showRightIcon = true
    var drawLeft: Drawable? = null
    var drawRight: Drawable? = null
    var text: String? = null
    var textColor: Int = 0
    /**
     * Pixel sizes read from XML; 0 means the attribute was absent, and the layout's own size is
     * kept.
     */
    private var titleTextSize = 0
    private var rightTextSize = 0
    /**
     * Swaps tvRightText and tvFlashRightText; it is created only in bindRightText, and null means
     * this row does not roll.
     */
    var rightTextRollAnim: ViewSwapAnimator? = null

    private fun applyStyledAttributes(context: Context?, attrs: AttributeSet?) {
        if (attrs != null && context != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineListButtonView)
            showDivide =
                typedArray.getBoolean(R.styleable.MineListButtonView_showDivide, false)// 是否显示分割线
            showRightIcon = typedArray.getBoolean(
                R.styleable.MineListButtonView_showRightIcon,
                true
            )// 是否显示右侧图标
            drawLeft = typedArray.getDrawable(R.styleable.MineListButtonView_left_icon)
            drawRight = typedArray.getDrawable(R.styleable.MineListButtonView_right_icon)
            text = typedArray.getString(R.styleable.MineListButtonView_list_item_title)
            textColor = typedArray.getColor(R.styleable.MineListButtonView_list_item_title_color, 0)
            titleTextSize =
                typedArray.getDimensionPixelSize(
                    R.styleable.MineListButtonView_list_item_title_size,
                    0
                )
            rightTextSize =
                typedArray.getDimensionPixelSize(
                    R.styleable.MineListButtonView_list_item_right_title_size,
                    0
                )
            typedArray.recycle()
            if (titleTextSize != 0) {
                findViewById<TextView>(R.id.tv_title).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    titleTextSize.toFloat()
                )
            }
            if (rightTextSize != 0) {
                findViewById<TextView>(R.id.tvRightText).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    rightTextSize.toFloat()
                )
            }

            findViewById<View>(R.id.divide_line).setVisible(showDivide)
            if (text != null) {
                findViewById<TextView>(R.id.tv_title).text = text
            }
            // A colour of 0 counts as unset, so fully transparent black cannot be applied to the
            // title from XML.
            if (textColor != 0) {
                findViewById<TextView>(R.id.tv_title).setTextColor(textColor)
            }
            if (drawLeft != null) {
                findViewById<SimpleDraweeView>(R.id.iv_left_icon).setImageDrawable(drawLeft)
            }
            if (drawRight != null) {
                findViewById<ImageView>(R.id.iv_right_arrow).setImageDrawable(drawRight)
            }

            // The left icon is shown only when XML supplies a drawable; the info constructor may
            // change this afterwards.
            findViewById<SimpleDraweeView>(R.id.iv_left_icon).setVisible(drawLeft != null)
            findViewById<ImageView>(R.id.iv_right_arrow).setVisible(showRightIcon)
        }
    }

    fun setDrawableLeft(iconRes: Int) {
        // Returns without changes for a resource id that yields no drawable.
        val drawable = ContextCompat.getDrawable(context, iconRes) ?: return
        // 设置 Drawable 的边界和尺寸
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // The drawable goes at the start of the right text view, not into iv_left_icon;
        // setCompoundDrawables uses the bounds set above.
        findViewById<TextView>(R.id.tvRightText).setCompoundDrawables(drawable, null, null, null)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the enabled state on to the arrow image as well; the ?. skips this when the
        // layout has no iv_right_arrow.
        findViewById<ImageView>(R.id.iv_right_arrow)?.let { it.isEnabled = enabled }
    }

    /**
     * 动态设置左侧的文字
     */
    fun setLeftText(textL: String?) {
        // Null and empty text both clear the title and hide it.
        findViewById<TextView>(R.id.tv_title).text = textL ?: ""
        findViewById<TextView>(R.id.tv_title).setVisible(!textL.isNullOrEmpty())
    }

    public fun setRightText(textR: String?) {
        findViewById<TextView>(R.id.tvRightText).text = textR ?: ""
        findViewById<TextView>(R.id.tvRightText).setVisible(!textR.isNullOrEmpty())
    }

    @JvmName("setRightTextSize1")
    fun setRightTextSize(textSize: Int) {
        // This size is in sp, unlike the pixel sizes from XML, and it is applied to both rolling
        // text views so they match while swapping.
        findViewById<TextView>(R.id.tvRightText)?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSize.toFloat()
        )
        findViewById<TextView>(R.id.tvFlashRightText)?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSize.toFloat()
        )
    }

    fun setNewsVisible(visible: Boolean) {
        val hasNewsView = findViewById<View>(R.id.hasNews)
        hasNewsView?.let { it.setVisible(visible) }
    }

    fun setDivideVisible(show: Boolean) {
        // Stored in the field so that it mirrors what the divider currently shows.
        showDivide = show
        findViewById<View>(R.id.divide_line).setVisible(showDivide)
    }

    private var timerDisposable: Disposable? = null

    /**
     * 启动定时器（先取消已有的计时器和动画）
     */
    private fun startRollTimer(isFirst: Boolean = false) {
        // Disposing first keeps only one interval alive even when this is called repeatedly, for
        // example on each focus gain.
        cancelRollAnim()
        // With isFirst false, the first flip comes after 3 s and then every 3 s (at 3, 6, 9 s);
        // ticks are emitted on the computation scheduler, moved to the main thread for the view
        // change, and dropped instead of queued if the main thread falls behind.
        timerDisposable = Flowable.interval(
            if (isFirst) 0L else 3L,
            3L,
            TimeUnit.SECONDS,
            Schedulers.computation()
        ).observeOn(AndroidSchedulers.mainThread()).onBackpressureDrop().subscribe {
            rightTextRollAnim?.flip()
        }
    }

    var itemInfo: MenuItemInfo? = null

    fun setNewsVisibleForType(type: Int, visible: Boolean) {
        // Rows built without info ignore the call; otherwise the badge changes only when type
        // equals this row's type.
        itemInfo?.let {
            if (type == it.type) {
                findViewById<View>(R.id.hasNews).setVisible(visible)
            }
        }
    }

    private fun bindRightText(info: MenuItemInfo) {

        // Only type 3 rows get this right-side content; rows of other types keep what the
        // constructor set.
        if (info.type == 3) {

            if (!info.subText.isNullOrEmpty()) {
                // Rolling needs both texts; with sub text but no flash text, the static sub text
                // stays.
                if (!info.flashText.isNullOrEmpty()) {
                    rightTextRollAnim = ViewSwapAnimator(
                        mutableListOf(
                            findViewById<TextView>(R.id.tvRightText),
                            findViewById<TextView>(R.id.tvFlashRightText)
                        )
                    )
                    findViewById<TextView>(R.id.tvFlashRightText)!!.text = info.flashText
                    // Uses the 3 s initial delay, so the sub text is shown first.
                    startRollTimer()
                }
            } else {
                // With no sub text, the right side shows the signed-in user's avatar and rank
                // badge instead; if the avatar URL is null or empty, nothing changes.
                val avatarImage = AuthSession.authUser.avatarImage
                if (avatarImage != null && avatarImage.isNotEmpty()) {

                    ImageHelper.loadUrl(
                        findViewById<SimpleDraweeView>(R.id.rightImg),
                        avatarImage
                    )
                    setAvatarRank(
                        findViewById<ImageView>(R.id.ivSr),
                        AuthSession.authUser.avatarRare
                    )


                    findViewById<SimpleDraweeView>(R.id.rightImg).setVisible(true)
                    findViewById<TextView>(R.id.tvRightText).setVisible(false)
                    findViewById<TextView>(R.id.tvFlashRightText).setVisible(false)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the interval so that it does not keep firing for a view that is no longer on
        // screen.
        cancelRollAnim()
    }

    /**
     * 统一取消计时器和动画
     */
    private fun cancelRollAnim() {
        // Disposes only while the subscription is live; the reference is kept afterwards, and
        // onWindowFocusChanged relies on that.
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()

        rightTextRollAnim?.cancel()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // A non-null disposable shows that rolling was started once; it stays non-null after
        // cancel, so a row that lost focus resumes when focus returns, while rows that never
        // rolled are left alone.
        if (timerDisposable != null && rightTextRollAnim != null) {
            if (hasWindowFocus) {
                startRollTimer()
            } else {
                cancelRollAnim()
            }
        }
    }


}
