/*
 * Renders one visitor row in a recycler list, registered as item type 2001 with a span of one.
 * initView looks up the avatar, frame, new-flag and text views once and installs a click handler.
 * setView copies a UserItemInfoBean into those views and keeps it in entity. The click handler
 * reads entity only when tapped, so it acts on the bean from the latest setView and routes an
 * action with code 170 carrying that visitor's pfid.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.UserItemInfoBean

@RvItem(id = 2001, spanCount = 1)
class VisitRecordItemView(context: Context, fragmentManager: FragmentManager, parent: ViewGroup) :
    BaseRvItemView(context, fragmentManager, parent) {
    var userPhoto: SimpleDraweeView? = null
    var tvUserName: TextView? = null
    var tvContent: TextView? = null
    var tvUserIcon: TextView? = null
    var tvTime: TextView? = null
    var gradeFrame: SimpleDraweeView? = null
    var ivNewFlag: ImageView? = null

    /**
     * Last bound bean; it stays null until setView runs, and becomes null when data is not a
     * UserItemInfoBean, in which case a tap does nothing.
     */
    var entity: UserItemInfoBean? = null

    override fun attachLayoutId(): Int {
        return R.layout.itemview_visit_record
    }

    override fun initView(context: Context?, itemView: View?) {
        userPhoto = findViewById(com.zaldanex.allclass.lib_voice_ui.R.id.user_photo)
        tvUserName = findViewById(R.id.tv_user_name)
        tvContent = findViewById(R.id.tv_des)
        tvUserIcon = findViewById(R.id.tvUserIcon)
        gradeFrame = findViewById(R.id.index_user_icon)
        tvTime = findViewById(R.id.tv_follow)
        ivNewFlag = findViewById(R.id.iv_new_flag)

        itemView?.setOnClickListener {
            // Rows whose bean has no pfid ignore taps.
            entity?.pfid?.let { pfid ->
                val action = ActionEntity().apply {
                    id = ActionCodes.actionCode170
                    // Builds the UserEntity through its declared no-argument constructor with
                    // access checks turned off, so a non-public constructor still works; a class
                    // without such a constructor makes getDeclaredConstructor throw
                    // NoSuchMethodException.
                    param = UserEntity::class.java.getDeclaredConstructor().run {
                            isAccessible = true
                            newInstance()
                        }.apply {
                            userId = pfid
                        }
                }
                if (context != null) {
                    // routeParser must be set by the time a row is tapped, since the !! throws on
                    // null.
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                        context,
                        action
                    )
                }
            }
        }
    }

    override fun setView() {
        // Data of any other type leaves entity null and skips every view update below, so the
        // views keep whatever they showed before.
        entity = data as? UserItemInfoBean
        entity?.let {
            ImageHelper.loadUrl(userPhoto, it.headimg)
            ImageHelper.loadUrl(gradeFrame, it.uGradeFrame)
            // The frame view is shown only when uGradeFrame is non-null and non-empty; the URL is
            // still handed to the loader first.
            gradeFrame.setVisible(!it.uGradeFrame.isNullOrEmpty())
            ivNewFlag.setVisible(it.newAdd)


            tvUserName?.text = it.nickname
            tvContent?.text = it.sign
            // A null textContent is written as an empty string, so the label is cleared instead of
            // keeping earlier text.
            tvTime?.text = it.textContent ?: ""
            // The sign view is hidden when sign is null or empty.
            tvContent.setVisible(!it.sign.isNullOrEmpty(), false)

            tvUserIcon?.let { view ->
                view.setRichTextList(
                    it.iconLabels,
                    true
                )
            }
        }
    }
}
