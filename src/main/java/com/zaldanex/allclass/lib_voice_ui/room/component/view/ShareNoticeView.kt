/*
 * Shows a share hint as a text bubble whose triangle arrow points at a given screen x coordinate.
 * Types 1 and 2 select one of two strings; any other type leaves the current text in place.
 * `showAt` re-measures the view for the new text and shifts the arrow to allow for the width
 * change since the previous call.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

class ShareNoticeView(context : Context , type:Int):FrameLayout(context){

    var type:Int = type
    /**
     * A value of 0 means no width has been recorded yet. `changeWidth` holds the previous width
     * minus the current one.
     */
    private var lastWidth = 0
    private var changeWidth = 0
    init {
        View.inflate(context , R.layout.share_notice_view , this)
        // The text is initially set from type 1, while the constructor's value goes only into
        // `type`.
        val share = getShareText(1)
        if(share.isNotEmpty()){
            findViewById<TextView>(R.id.tv_msg).text = share
        }
    }

    private fun getShareText(type:Int) : String{
        when(type){
            1->{
                return context.resources.getString(R.string.share_notice_tv_weixin)
            }
            2->{
                return context.resources.getString(R.string.share_notice_tv_friends)
            }
            else->{
                return ""
            }
        }
    }

    fun showAt(x:Int , type:Int){
        this.type = type
        val share = getShareText(type)
        if(share.isNotEmpty()){
            findViewById<TextView>(R.id.tv_msg).text = share
        }
        val location = IntArray(2)
        getLocationOnScreen(location)
        val childX = location[0]
        // Measuring with no constraints gives the view's natural width for the new text.
        val size1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val size2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(size1, size2)
        val width = measuredWidth
        // On the first call only the width is recorded, so `changeWidth` stays 0.
        if(lastWidth ==0){
            lastWidth = width
        }else{
            changeWidth = lastWidth - width
            lastWidth = width
        }
        // point the arrow at x, compensating for half of the width change since the last measure
        val layoutParams = findViewById<ImageView>(R.id.triang).layoutParams as RelativeLayout.LayoutParams
        // For example, with x=300, childX=100 and a previous width 20 px larger than the current
        // one, the margin is 300 − 110 + 7dp.
        layoutParams.leftMargin = x - (childX + changeWidth / 2) + DensityUtils.dpToPx(7)
        findViewById<ImageView>(R.id.triang).layoutParams = layoutParams
        findViewById<ImageView>(R.id.triang).invalidate()
    }



}
