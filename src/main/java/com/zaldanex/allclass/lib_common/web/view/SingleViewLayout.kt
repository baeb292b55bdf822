/*
 * Hosts a single child view, usually a web view or a button, inside a plugin container that the
 * user can drag within a RelativeLayout parent. Every addView overload leads to a variant that
 * first removes the current child, so the container holds at most one child, kept typed in view. A
 * touch stays with the child until the finger moves more than 10 px; after that this layout
 * intercepts it and shifts its own RelativeLayout margins. applyPosition turns the current
 * on-screen location into margins and parent-alignment rules, based on which sides of the plugin's
 * position are set.
 */
package com.zaldanex.allclass.lib_common.web.view

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.PluginPosition

/**
 * 自定义插件的父容器(包裹视图 通常是webView或者Button),这个是通用的插件容器.
 */
class SingleViewLayout<T : View> @JvmOverloads constructor(
    context: Context,
    private var pluginEntity: PluginEntity?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * The single hosted child, set by the addView overloads through cast and cleared by
     * removeCurrentView.
     */
    private var view: T? = null

    ///是否可拖动
    private val draggable = true

    ///移除当前view
    private fun removeCurrentView() {
        // Removes the tracked child only when some child exists; since there is at most one child,
        // that child is view.
        if (childCount > 0) {
            removeView(view)
            view = null
        }
    }

    //按下时的触摸坐标
    private var touchDownX: Int = 0
    private var touchDownY: Int = 0
    /**
     * Rewrites params from this layout's current global rectangle relative to its parent's. Does
     * nothing unless params are RelativeLayout params and the plugin has a position. A side counts
     * as set when its value is not -1f. The branches are checked in order and each match
     * overwrites the margins, so a later match wins.
     */
    fun applyPosition(params: ViewGroup.LayoutParams) {

        if (params !is RelativeLayout.LayoutParams) {
            return
        }
        // 1. setup params
        val position: PluginPosition? = pluginEntity?.position
        if (position != null) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            // Both rectangles are in screen coordinates, so subtracting gives the offset inside
            // the parent; the parent must be a ViewGroup here.
            val subRect = Rect()
            getGlobalVisibleRect(subRect)
            val parentRect = Rect()
            val parent = parent as ViewGroup
            parent.getGlobalVisibleRect(parentRect)

            // left top
            if (position.top != -1f && position.left != -1f) {
                params.leftMargin = subRect.left - parentRect.left
                params.topMargin = subRect.top - parentRect.top
                params.rightMargin = 0
                params.bottomMargin = 0
            }

            // left bottom
            if (position.bottom != -1f && position.left != -1f) {
                params.leftMargin = subRect.left - parentRect.left
                params.topMargin = subRect.top - parentRect.top
                params.rightMargin = 0
                params.bottomMargin = 0
            }

            // right top
            if (position.right != -1f && position.top != -1f) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                // Distance between the right edges, e.g. parent right 1080 and view right 1000
                // give a right margin of 80.
                params.rightMargin = parentRect.right - subRect.right
                params.topMargin = subRect.top - parentRect.top
            }

            // right bottom
            if (position.right != -1f && position.bottom != -1f) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.rightMargin = parentRect.right - subRect.right
                params.topMargin = subRect.top - parentRect.top
            }
        }
    }

    override fun addView(child: View) {
        // -1 appends the child at the end; this overload and the others all reach the replacing
        // addView variants.
        addView(child, -1)
    }

    fun getView(): T? {
        return view
    }


    fun getWebPluginEntity(): PluginEntity?{
        return pluginEntity
    }

    //子view也消耗事件的处理方式.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                //记录触摸的点的位置,以便之后用索引计算出组件应该移动的位置
                touchDownX = ev.x.toInt()
                touchDownY = ev.y.toInt()
            }
            // Intercepts only once the finger has moved more than 10 px on either axis from the
            // ACTION_DOWN point, so taps and small moves still reach the child.
            MotionEvent.ACTION_MOVE -> if (draggable && (Math.abs(ev.x - touchDownX) > 10 || Math.abs(ev.y - touchDownY) > 10)) {
                return true
            }
            else -> {
            }
        }
        return false
    }

    //子view也消耗事件的处理方式.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> isPressed = false
            MotionEvent.ACTION_MOVE -> {
                if (draggable) {
                    // Without a ViewGroup parent the move is consumed but nothing moves.
                    val parent = parent as? ViewGroup ?: return true
                    val rect = Rect()
                    val origin = Point()
                    val parentRect = Rect()
                    // origin receives this view's global offset, which is used with the rect size
                    // for the bounds check.
                    getGlobalVisibleRect(rect, origin)
                    //获取全局的可见区域
                    parent.getGlobalVisibleRect(parentRect)

                    // Delta from the down point, in this view's own coordinates.
                    val moveX = (event.x - touchDownX).toInt()
                    val moveY = (event.y - touchDownY).toInt()
                    // A step is applied only if the shifted box stays above zero at left and top
                    // and strictly inside the parent's global right and bottom; e.g. origin.x 100
                    // with moveX -120 gives -20, so the step is dropped.
                    if (origin.x + moveX > 0 && origin.y + moveY > 0 && origin.x + rect.width() + moveX < parentRect.right && origin.y + rect.height() + moveY < parentRect.bottom) {
                        // Requires a RelativeLayout parent; any other params type throws
                        // ClassCastException.
                        val layoutParams = layoutParams as RelativeLayout.LayoutParams
                        // Each pair of margins changes by opposite amounts, which shifts the view
                        // while keeping each pair's sum constant.
                        layoutParams.leftMargin += moveX
                        layoutParams.rightMargin -= moveX
                        layoutParams.topMargin += moveY
                        layoutParams.bottomMargin -= moveY
                        setLayoutParams(layoutParams)
                    }
                    return true
                } else
                    return false
            }
        }
        return super.onTouchEvent(event)
    }

    override fun addView(child: View, index: Int) {
        addView(child, index, generateDefaultLayoutParams())
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // -1 is MATCH_PARENT for both width and height.
        return LayoutParams(-1, -1)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams?) {
        addView(child, -1, params)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        // Removing first keeps a single child; the new child is then recorded as view.
        removeCurrentView()
        super.addView(child, index, params)
        this.view = cast(child)
    }

    override fun addView(child: View, width: Int, height: Int) {
        removeCurrentView()
        super.addView(child, width, height)
        this.view = cast(child)
    }


    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Memoizes findViewById by id. A null result is stored too, but a null hit falls through, so
     * missing ids are looked up again each time.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        val view = viewCache!!.get(id)
        if (view != null) return view
        val foundView = findViewById<View>(id)
        viewCache!!.put(id, foundView)
        return foundView
    }


    /**
     * Unchecked cast: T is inferred from the assignment target, and because of erasure a
     * mismatched type is not caught here.
     */
    fun <T> cast(obj: Any): T {
        return obj as T
    }


    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Reports horizontal scrollability in every direction, whatever the content.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return true
    }

}
