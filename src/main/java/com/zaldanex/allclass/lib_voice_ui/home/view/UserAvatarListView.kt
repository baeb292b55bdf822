/*
 * Shows up to seven avatar cells taken from the inflated layout, filled from a list of image URLs.
 * The cells are created once in init and reused on every updateView call. Each call sets the image
 * and visibility of every cell, so no avatars from an earlier list stay on screen.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_baseimage.loadUrlWithOptions
import com.zaldanex.allclass.lib_common.misc.visible
import com.zaldanex.allclass.lib_voice_ui.R

/**
 * Home房间的头像控件
 */
class UserAvatarListView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Holds cell1 to cell7 in order; list index i shows headlist[i].
     */
    var headViewlist = arrayListOf<SimpleDraweeView>()

    init {
        inflate(context, R.layout.layout_home_avatarlist, this)
        headViewlist.add(findViewById(R.id.cell1))
        headViewlist.add(findViewById(R.id.cell2))
        headViewlist.add(findViewById(R.id.cell3))
        headViewlist.add(findViewById(R.id.cell4))
        headViewlist.add(findViewById(R.id.cell5))
        headViewlist.add(findViewById(R.id.cell6))
        headViewlist.add(findViewById(R.id.cell7))
    }

    /**
     * @param fromBigCell      是否来自大图
     */
    fun updateView(headlist: List<String>?, fromBigCell: Boolean = false, brColor: Int = R.color.transparent) {
        // Example: fromBigCell false with 6 URLs shows cells 0-3 and hides 4-6. fromBigCell true
        // with 2 URLs shows cells 0-1 and hides the other five.
        val maxSize = if (fromBigCell) { //大图
            headViewlist.size
        } else {
            4
        }
        for (i in headViewlist.indices) {

            // A null or empty list hides every cell.
            if (i < maxSize && !headlist.isNullOrEmpty() && headlist.size > i) {
                // brColor is read as a color resource id; left out, the border is transparent.
                if (i == 0 && !fromBigCell) { //第一个头像加边框
                    // Only the first cell in the non-big layout gets the 3F border; all other
                    // cells load without options.
                    headViewlist[i].loadUrlWithOptions(
                        headlist[i],
                        ImageOptions.Builder()
                            .setBorder(ContextCompat.getColor(context, brColor), 3F)
                            .build()
                    )
                } else {
                    headViewlist[i].loadUrl(headlist[i])
                }
                headViewlist[i].visible(true)
            } else {
                headViewlist[i].visible(false)
            }
        }
    }
}
