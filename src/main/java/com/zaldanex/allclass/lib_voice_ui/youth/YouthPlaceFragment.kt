/*
 * A youth-mode placeholder screen whose single status button leaves youth mode by routing action
 * code 38 with a YouthSettingIntent set to ACTION_CLOSE. It mirrors the settings route in
 * YouthMentionDialog, which sends the same code with ACTION_OPEN instead. The button builds a
 * fresh intent on every click.
 */
package com.zaldanex.allclass.lib_voice_ui.youth

import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.youth.beans.YouthSettingIntent

class YouthPlaceFragment : BaseUiFragment() {

    override fun attachLayoutId(): Int = R.layout.fragment_youthplace

    override fun initView(contentView: View?) {
        super.initView(contentView)

        // The status bar background is shown so the transparent status bar does not leave this
        // page's top without a backdrop.
        showStatusBarBgWhenTransparent()

        requireView().findViewById<TextView>(R.id.id_youth_status_btn).setOnClickListener {

            val actionEntity = ActionEntity().apply {
                id = ActionCodes.actionCode38
                // created through the declared constructor, which may be non-public
                val declaredConstructor = YouthSettingIntent::class.java.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                param = declaredConstructor.newInstance().apply {
                    action = YouthSettingIntent.ACTION_CLOSE
                }
            }

            // With no attached context the click does nothing, and routeParser must already be set
            // or the force-unwrap throws.
            context?.let { it1 -> AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it1, actionEntity) }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
