/*
 * A text span that, when clicked, hands its stored action to the app-wide route parser, and draws
 * its text without an underline.
 */
package com.zaldanex.allclass.lib_common.misc

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class ActionClickableSpan(var context: Context, var action: ActionEntity) : ClickableSpan() {

    override fun onClick(widget: View) {
        context?.let {
            // Throws a null-pointer exception if the tracker has no route parser set.
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

}
