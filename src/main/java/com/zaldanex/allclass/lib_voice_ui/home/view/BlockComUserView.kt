/*
 * Item type 1000 shows one user from a SearchUserInfo: avatar, nickname, follower count, and a
 * live badge when liveState is 1. Tapping the item routes through AppLifecycleTracker.routeParser.
 * It uses the entry's own action if there is one; otherwise it builds an action with actionCode170
 * whose param is a UserEntity carrying the user's id and avatar.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.SearchUserInfo

@RvItem(id = 1000, spanCount = 1)
class BlockComUserView(context: Context, fragmentManager: FragmentManager, group: ViewGroup) :
    BaseRvItemView(context, fragmentManager, group) {
    private var itemView: View? = null
    private var tvName: TextView? = null
    private var tvContent: TextView? = null
    private var sdHeadImg: SimpleDraweeView? = null
    private var ivLivingFlag: SimpleDraweeView? = null
    override fun initView(context: Context?, rootView: View?) {
        // With a null context no views are looked up, so every field stays null.
        if (context == null) return
        itemView = findViewById(R.id.itemView)
        tvContent = findViewById(R.id.tv_com_content)
        sdHeadImg = findViewById(R.id.sd_head_img)
        tvName = findViewById(R.id.tv_user_name)
        ivLivingFlag = findViewById(R.id.ivLivingFlag)
    }

    override fun setView() {
        (data as? SearchUserInfo)?.let {
            ImageHelper.loadUrl(sdHeadImg, it.avatarUrl)
            // The badge drawable is loaded only when liveState is 1. Visibility is set on every
            // bind, so a recycled item that showed a live user is hidden again.
            if (it.liveState == 1) {
                ImageHelper.loadResource(
                    ivLivingFlag,
                    R.drawable.living_flag
                )
            }
            ivLivingFlag.setVisible(it.liveState == 1)
            tvName?.text = it.nickname
            tvContent?.text = (getStringById(R.string.title_follower) + ": " + it.fansCount)
            // A new listener is set on each bind and captures this bind's SearchUserInfo, so a tap
            // routes for the user currently shown.
            itemView?.setOnClickListener { _: View? ->
                val routeAction = it.action
                if (routeAction != null) {
                    // The context is read at click time, and a null context drops the tap.
                    // routeParser must already be set by then, since !! throws if it is null.
                    val context: Context? = view.context
                    if (context != null) {
                        AppLifecycleTracker.routeParser!!.parserRouteAction(
                            context,
                            routeAction
                        )
                    }
                } else {
                    // No route given: open the user's page with a UserEntity param
                    val context: Context? = view.context
                    val actionId = ActionCodes.actionCode170
                    val action = ActionEntity()
                    action.id = (actionId)
                    // UserEntity is created through its no-argument constructor by reflection.
                    // isAccessible lets a non-public constructor be called, and
                    // getDeclaredConstructor throws if no such constructor exists.
                    val declaredConstructor = UserEntity::class.java.getDeclaredConstructor()
                    declaredConstructor.isAccessible = true
                    val param = declaredConstructor.newInstance()
                    // The param is attached before its fields are filled; because the action holds
                    // the same object, the id and avatar assigned next still reach the action.
                    action.param = (param)
                    // A null userId or avatarUrl is replaced with an empty string.
                    param.userId = (it.userId ?: "")
                    param.avatarUrl = (it.avatarUrl ?: "")
                    if (context != null)
                        AppLifecycleTracker.routeParser!!.parserRouteAction(
                            context,
                            action
                        )
                }
            }
        }
    }

    override fun attachLayoutId(): Int {
        return R.layout.itemview_com_user
    }
}
