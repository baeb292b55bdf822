/*
 * Scrolls short text tags from right to left across up to three fixed rows, fed from a list of
 * messages. fillSlots walks the messages from resumeIndex and gives each title to a free row.
 * createTagView adds a TextView at that row, and a handler message starts a linear translation
 * that carries it from the right screen edge to fully past the left edge. Once a tag has moved its
 * own width plus spacing, its row is freed and fillSlots runs again; when the animation ends the
 * view is removed. stopAll pauses and clears everything, and resume frees every row and refills
 * them.
 */
package com.zaldanex.allclass.lib_common.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.EveryoneTalkingBean
import com.zaldanex.allclass.lib_common.misc.DensityUtils

class AutoScrollTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // 屏幕宽度
    private var screenWidth = 0

    // 布局间距
    private var spacing = 0
    /**
     * Maps each row index to a free flag, for rows 0 until maxTags. It is declared above init so
     * its null initializer runs before initSlots fills it.
     */
    private var slotAvailability: HashMap<Int, Boolean>? = null
    private var itemClickListener: ((View?) -> Unit)? = null

    // 是否已暂停更新
    private var paused = false

    // 下次填充时从该索引开始加载消息
    private var resumeIndex = 0
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Tags whose scroll has started and not yet finished; stopAll cancels their animations.
     */
    private val tagViews: MutableList<View> = ArrayList(20)
    private var messages: List<EveryoneTalkingBean> = ArrayList()

    // 最多显示标签
    private val maxTags = 3

    // 滚动速度:每毫秒滚动的像素数
    private var scrollSpeed = 0.18f

    /**
     * Init blocks and property initializers run in declaration order; these two calls use only
     * fields declared above.
     */
    init {
        initDimensions()
        initSlots()
    }

    // 显示说说的handler
    private val scrollHandler = ScrollHandler()

    private fun initDimensions() {
        screenWidth = getScreenWidth()
        spacing = DensityUtils.dp2px(20)
        // Pixels per millisecond, chosen so a full screen width takes 6000 ms; a 1080 px screen
        // gives 0.18.
        scrollSpeed = screenWidth / 6000.0f
    }

    private fun getScreenWidth(): Int {
        // Uses the display's full width, not this view's own width, for both the start position
        // and the travel distance.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    private fun initSlots() {
        if (slotAvailability == null) {
            slotAvailability = HashMap(maxTags)
        }
        slotAvailability?.let { slots ->
            for (i in 0 until maxTags) {
                slots[i] = true
            }
        }
    }

    /**
     * Returns the lowest free row index, or -1 when every row is busy.
     */
    private fun findFreeSlot(): Int {
        slotAvailability?.let { slots ->
            for (i in 0 until slots.size) {
                if (slots[i] as Boolean) {
                    return i
                }
            }
        }
        return -1
    }

    override fun onClick(v: View?) {
        itemClickListener?.invoke(v)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, bottom: Int) {
        super.onLayout(changed, l, t, r, bottom)
        // Children with no positive left margin, which includes every tag made here, are placed at
        // x = screenWidth. They start past the right edge and scroll in by translation.
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val layoutParams = view.layoutParams as LayoutParams
            if (layoutParams.leftMargin <= 0) {
                view.layout(
                    screenWidth, layoutParams.topMargin,
                    screenWidth + view.measuredWidth,
                    layoutParams.topMargin + view.measuredHeight
                )
            }
        }
    }

    fun setOnItemClickListener(block: (View?) -> Unit) {
        itemClickListener = block
    }

    fun setmListMsg(mListMsg: List<EveryoneTalkingBean>) {
        messages = mListMsg
    }

    // 隐藏组件，主要是通过透明度实现平滑过渡
    fun hide() {
        animateVisibility(XCAction.HIDE)
    }

    fun reset() {
        stopAll()
    }

    fun resume() {
        // Acts only after stopAll. All rows are marked free because stopAll removed every tag.
        if (paused) {
            paused = false
            initSlots()
            fillSlots()
        }
    }

    fun fillSlots() {
        var index: Int
        // An empty list does nothing.
        val msg = if (messages.isEmpty()) null else messages
        msg?.let {
            // Wraps to the start when the saved index is past the end, e.g. after the list shrank.
            if (resumeIndex >= it.size) {
                resumeIndex = 0
            }
            for (i in resumeIndex until it.size) {
                index = findFreeSlot()
                // With no free row, this message is remembered for the next call. With 5 messages
                // and 3 free rows, messages 0 to 2 are shown and resumeIndex becomes 3.
                if (index == -1) {
                    resumeIndex = i
                    return
                }
                showTag(it[i].title, index)
            }
            // Every remaining message got a row, so the next call starts over from the first
            // message.
            resumeIndex = 0
        }
    }

    private fun createTagView(s: String?, i: Int): View {
        val view = TextView(context)
        val spacing = DensityUtils.dp2px(16)
        val height = DensityUtils.dp2px(const_height_dp)
        view.setPadding(spacing, 0, spacing, 0)
        view.setTextColor(ContextCompat.getColor(context, R.color.cl_ffffff))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, const_text_size_sp.toFloat())
        view.gravity = Gravity.CENTER
        view.background = ContextCompat.getDrawable(context, R.drawable.talking_tag_bg)
        view.text = s
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            height
        )
        // Rows are stacked by height plus vertical margin: row 2 sits at 2 * (28 + 10) = 76 dp.
        layoutParams.topMargin = height * i + (DensityUtils.dp2px(const_vertical_margin_dp) * i)
        view.layoutParams = layoutParams
        // The tag holds the row index; the update listener reads it to free the row and then sets
        // it to null.
        view.tag = i
        view.setOnClickListener(this)
        addView(view)
        return view
    }

    private fun showTag(s: String?, i: Int) {
        // Null titles and row indexes outside 0 until maxTags are ignored.
        if (s != null && i < maxTags) {
            val view = createTagView(s, i)
            // The row is marked busy even while paused; resume resets all rows anyway.
            slotAvailability?.put(i, false)
            if (!paused) {
                tagViews.add(view)
                // The scroll starts from a queued handler message, so it runs later on the
                // handler's thread rather than inside this call.
                val message = scrollHandler.obtainMessage()
                message.what = CMD_SCROLL_NEXT
                message.obj = view
                scrollHandler.sendMessage(message)
            }
        }
    }

    private fun animateVisibility(action: XCAction) {
        val alphaAnimation: AlphaAnimation = if (action == XCAction.HIDE) {
            AlphaAnimation(1.0f, 0.0f).apply { duration = 400 }
        } else {
            AlphaAnimation(0.0f, 1.0f).apply { duration = 1000 }
        }
        // Visibility changes only when the fade ends; until then the view keeps its current
        // visibility.
        startAnimation(alphaAnimation)
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (action == XCAction.HIDE) {
                    visibility = GONE
                } else {
                    visibility = VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    fun stopAll() {
        // Set first so the update and end callbacks, which check it, neither refill rows nor
        // change tagViews while this method runs.
        paused = true
        removeAllViews()
        tagViews.takeIf { it.isNotEmpty() }?.let {
            for (view in it) {
                view.animate()?.cancel()
                view.clearAnimation()
            }
        }
        tagViews.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        viewCache!![id]?.let {
            return it
        }
        val foundView = findViewById<View>(id)
        viewCache!![id] = foundView
        return foundView
    }

    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the view.
     */
    private inner class ScrollHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val textView = msg.obj as View
            // Moves left by screen width plus tag width, from x = screenWidth to fully past the
            // left edge.
            val animate = textView.animate().translationXBy(-(screenWidth + textView.width).toFloat())
            // Constant speed: a 200 px tag on a 1080 px screen at 0.18 px/ms takes (1080 + 200) /
            // 0.18 ≈ 7111 ms.
            animate.duration = ((screenWidth + textView.width) / scrollSpeed).toLong()
            animate.interpolator = LinearInterpolator()
            animate.setListener(RemoveOnEndListener(textView))
            animate.setUpdateListener(ScrollUpdateListener(textView))
            animate.start()
        }

        private inner class RemoveOnEndListener(private val view: View) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Removes the finished tag from the layout. Once paused, tagViews is left alone
                // because stopAll clears it.
                removeView(view)
                if (!paused) {
                    tagViews.remove(view)
                }
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }

        private inner class ScrollUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // A null tag means this tag has already freed its row, so the release runs only
                // once.
                if (view.tag != null) {
                    // Compares the distance travelled with width plus spacing. At that point the
                    // tag's trailing edge is spacing px left of the screen's right edge and the
                    // row frees. With screen 1080, width 200 and spacing 60, that happens at
                    // fraction 260 / 1280 ≈ 0.2.
                    if ((screenWidth + view.width) * animation.animatedFraction >= view.width + spacing) {
                        animation.removeUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(anim: ValueAnimator) {
                                this@ScrollUpdateListener.onAnimationUpdate(anim)
                            }
                        })
                        val position = view.tag as Int
                        slotAvailability?.let {
                            // Frees the row only for a valid index, and refills unless paused.
                            if (position >= 0 && position < it.size) {
                                it[position] = true
                                if (!paused) {
                                    fillSlots()
                                }
                            }
                        }
                        view.tag = null
                    }
                }
            }
        }
    }

    enum class XCAction {
        SHOW, HIDE
    }

    companion object {
        // 标签之间的垂直间距
        private const val const_vertical_margin_dp = 10

        /**
         * Tag height in dp; together with the vertical margin it sets each row's offset.
         */
        private const val const_height_dp = 28
        private const val const_text_size_sp = 12

        // 移入队列中动画显示新元素
        private const val CMD_SCROLL_NEXT = 1
    }
}
