/*
 * Builds one option row by inflating a row layout into itself and filling its title and subtitle
 * from an OptionSelectEntity. A null entity leaves the inflated layout's defaults untouched.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.PhoneAreaEntity
import com.zaldanex.allclass.lib_common.misc.setVisible

class OptionSelectItemView @JvmOverloads constructor(
    context: Context, itemInfo: OptionSelectEntity?) :
    ConstraintLayout(context) {
    init {
        View.inflate(context, R.layout.view_option_select_item, this)
        itemInfo?.let { info ->
            findViewById<TextView>(R.id.tv_subtitle).text=info.subtitle?:""
            // The subtitle view is hidden when the subtitle is null or empty.
            findViewById<TextView>(R.id.tv_subtitle).setVisible(!info.subtitle.isNullOrEmpty())
            // A titleColorId of 0 keeps the layout's color; any other value is resolved as a color
            // resource.
            if(info.titleColorId!=0){
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context,info.titleColorId))
            }
            when(info.type){
                // Phone area entries carry a PhoneAreaEntity and show region plus dialing code
                10001->{
                    val phone=(info.data as PhoneAreaEntity)
                    // For region "X" and code "44" the title reads "X +44".
                    findViewById<TextView>(R.id.tv_title).text=phone.region+" +"+phone.code
                }
                else->{
                    // A null title leaves the layout's text in place.
                    info.title?.let {
                        findViewById<TextView>(R.id.tv_title).text=it
                    }
                }
            }
        }
    }

}
