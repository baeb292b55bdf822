/*
 * Shows a visitor panel with a visit-count line, either up to seven visitor avatars or a no-data
 * text, and an open button. The button's route action is not fixed at construction: bindVisitors
 * stores it, and the click handler sends whatever was stored last. Before the first bindVisitors
 * call a tap therefore sends null to the route parser.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.UserItemInfoBean

class VisitRecordNoVipView(context: Context) : ConstraintLayout(context) {
    private var actionEntity: ActionEntity? = null

    init {
        inflate(context, R.layout.view_visit_no_open_vip, this)
        findViewById<TextView>(R.id.tv_open).setOnClickListener {
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, actionEntity)
        }
    }

    /**
     * visitNum feeds only the count text and need not match the size of visitors.
     */
    fun bindVisitors(visitors: List<UserItemInfoBean>?, entity: ActionEntity?, visitNum: Int) {
        actionEntity = entity
        // A null or empty list shows the no-data text and hides the avatar group; a non-empty list
        // does the reverse.
        findViewById<TextView>(R.id.tv_no_data_view).setVisible(visitors.isNullOrEmpty())
        findViewById<Group>(R.id.gp_user_list).setVisible(!visitors.isNullOrEmpty())

        findViewById<TextView>(R.id.history_visit).text =
            resources.getString(R.string.no_vip_visit_tips, visitNum)

        // List positions map to seven fixed avatar slots, so with nine visitors the eighth and
        // ninth are dropped. A visitor with a null headimg skips its slot, and slots past the list
        // size are not cleared, so both keep any image from an earlier bind.
        visitors?.forEachIndexed { index, userItemInfoBean ->
            userItemInfoBean.headimg?.let {
                when (index) {
                    0 -> findViewById<SimpleDraweeView>(R.id.user_one).loadAvatar(it)
                    1 -> findViewById<SimpleDraweeView>(R.id.user_two).loadAvatar(it)
                    2 -> findViewById<SimpleDraweeView>(R.id.user_three).loadAvatar(it)
                    3 -> findViewById<SimpleDraweeView>(R.id.user_four).loadAvatar(it)
                    4 -> findViewById<SimpleDraweeView>(R.id.user_five).loadAvatar(it)
                    5 -> findViewById<SimpleDraweeView>(R.id.user_six).loadAvatar(it)
                    6 -> findViewById<SimpleDraweeView>(R.id.user_seven).loadAvatar(it)
                }
            }
        }
    }

    /**
     * Every avatar loads with corner radius 12 and border width 1, in whatever units ImageOptions
     * uses.
     */
    private fun SimpleDraweeView.loadAvatar(url: String) {
        ImageHelper.loadUrlWithOptions(
            this,
            url,
            ImageOptions.Builder().setCornerRadius(12)
                .setBorderWidth(1)
                .build()
        )
    }
}
