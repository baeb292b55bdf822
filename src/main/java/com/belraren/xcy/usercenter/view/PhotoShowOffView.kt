/*
 * Compound view that inflates a layout holding a title and three avatar slots. It styles the title
 * from XML attributes once, at construction, and fills the slots from a list of image URLs.
 * readAttributes has to run before the title is styled, because it fills the text, titleColor and
 * titleSize fields that the constructor then applies.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.belraren.xcy.R

class PhotoShowOffView : ConstraintLayout {
    /**
     * Kotlin runs the property initializers below after super and before this body. The values
     * readAttributes stores are therefore not reset to their defaults.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        inflate(context, R.layout.view_photo_show_off, this)
        readAttributes(context, attributeSet)
        if (text != null) {
            findViewById<TextView>(R.id.tv_title).text = text
        }
        if (titleColor != null) {
            findViewById<TextView>(R.id.tv_title).setTextColor(titleColor!!)
        }
        // A size of 0 means the attribute was absent, so the layout's own size is kept.
        // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX.
        if (titleSize != 0) {
            findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    /**
     * Read only during construction; assigning it later does not change the title.
     */
    var text: String? = null
    private var titleColor: ColorStateList? = null

    private var titleSize: Int = 0

    private fun readAttributes(context: Context, attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PhotoShowOffView)
            typedArray?.let {
                text = it.getString(R.styleable.PhotoShowOffView_photo_title)
                titleColor = it.getColorStateList(R.styleable.PhotoShowOffView_photo_title_color)
                titleSize = it.getDimensionPixelSize(R.styleable.PhotoShowOffView_photo_title_size, 0)
                // Recycling the TypedArray after the three reads releases it back to the
                // framework.
                it.recycle()
            }
        }
    }

    /**
     * Loads at most the first three URLs into userOne, userTwo and userThree. With five URLs,
     * indexes 3 and 4 match no branch. With two URLs, userThree keeps whatever it showed before. A
     * null or empty list leaves all slots untouched.
     */
    fun showAvatars(avatars: List<String>?) {
        if (avatars?.isEmpty() == false) {
            val size = avatars.size
            for (i in 0 until size) {
                when (i) {
                    0 -> {
                        findViewById<SimpleDraweeView>(R.id.userOne).loadUrl(avatars[0])
                    }
                    1 -> {
                        findViewById<SimpleDraweeView>(R.id.userTwo).loadUrl(avatars[1])
                    }
                    2 -> {
                        findViewById<SimpleDraweeView>(R.id.userThree).loadUrl(avatars[2])
                    }
                }
            }
        }

    }
}
