/*
 * Click listener that builds an action entity with a fixed action code and hands it to the
 * app-wide route parser; with a null context the click does nothing.
 */
package com.belraren.xcy.home.view

import android.content.Context
import android.view.View
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

internal class RouteActionListener(private val context: Context?) : View.OnClickListener {
    override fun onClick(v: View) {
        val entity = ActionEntity()
        entity.id = ActionCodes.actionCode39

        context?.let {
            AppLifecycleTracker.routeParser!!.parserRouteAction(it, entity)
        }

    }
}
