/*
 * Binds a room row showing an avatar, nickname, room title and a status flag, and runs the bean's
 * own route action when the row is tapped. setView stores the bean in entity. The listener
 * installed in initView reads entity at click time, so it acts on whatever was bound last.
 * enterRoom and gradeFrame are looked up but not filled here.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_voice_ui.R
import com.belraren.xcy.usercenter.beans.MakeFriendRoomBean

@RvItem(id = 2002, spanCount = 1)
class FriendRoomItemView(context: Context, fragmentManager: FragmentManager, root: ViewGroup) :
    BaseRvItemView(context, fragmentManager, root) {

    var entity: com.belraren.xcy.usercenter.beans.MakeFriendRoomBean? = null
    var userPhoto: SimpleDraweeView? = null
    var tvUserName: TextView? = null
    var tvContent: TextView? = null
    var tvLiveFlag : TextView?=null
    var enterRoom : TextView?=null
    var gradeFrame: SimpleDraweeView? = null

    override fun initView(context: Context?, itemView: View?) {
        userPhoto = findViewById(R.id.user_photo)
        tvUserName = findViewById(com.belraren.xcy.R.id.tv_user_name)
        tvContent = findViewById(com.belraren.xcy.R.id.tv_des)
        tvLiveFlag = findViewById(com.belraren.xcy.R.id.tv_live_flag)
        enterRoom = findViewById(com.belraren.xcy.R.id.enter_room)
        gradeFrame = findViewById(R.id.gradeFrame)

        // Does nothing when no bean is bound or its action is null. routeParser must be set, since
        // the !! throws otherwise.
        itemView?.setOnClickListener {
            entity?.let { data ->
                val action = data.action ?: return@let
                context?.let {
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action)
                }
            }
        }
    }

    override fun setView() {
        val data = getData() as? MakeFriendRoomBean
        entity = data
        data?.also {
            userPhoto?.loadUrl(data.headimg)
            tvUserName?.text = data.nickname
            tvContent?.text = data.title
            // st 1 selects the first label and enables tvLiveFlag. Any other st, including 0,
            // selects the second label and disables the view, so its enabled state can drive
            // styling.
            tvLiveFlag?.text = if (it.st == 1) "交友中" else "已关闭"
            tvLiveFlag?.isEnabled = it.st == 1
        }
    }



    override fun attachLayoutId() = com.belraren.xcy.R.layout.itemview_friend_room
}
