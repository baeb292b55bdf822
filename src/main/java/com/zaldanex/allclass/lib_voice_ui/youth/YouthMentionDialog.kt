/*
 * A centred dialog that prompts the user about youth mode and routes onward through the app-wide
 * route parser. showIfNeeded first asks YouthMgr whether a prompt is due. If so, it saves the
 * current time under "key_last_showmention_time" and routes action code 1011, while show() puts
 * the dialog on the current FragmentActivity. Both buttons dismiss the dialog, and the settings
 * button also routes action code 38 carrying a YouthSettingIntent set to ACTION_OPEN. Every detach
 * then asks the route parser to show the next main-page popup.
 */
package com.zaldanex.allclass.lib_voice_ui.youth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.youth.beans.YouthSettingIntent

class YouthMentionDialog : BaseDialogFragment() {

    companion object {

        /**
         * The lambda fills a fresh Bundle that becomes the arguments, and whatever it returns is
         * ignored.
         */
        fun create(init: Bundle.() -> Any): YouthMentionDialog {
            return YouthMentionDialog().also {
                val args = Bundle()
                args.init()
                it.arguments = args
            }
        }

        fun show() {
            val mainActivity = AppLifecycleTracker.instance.currentActivity
            // If there is no current activity, or it is not a FragmentActivity, nothing is shown.
            if (mainActivity is FragmentActivity) {
                create { }.show(mainActivity.supportFragmentManager, YouthMentionDialog::javaClass.name)
            }
        }

        fun showIfNeeded(context:Context) {
            if (YouthMgr.instance.shouldShowMention(context).not())
                return

            val actionEntity = ActionEntity().apply {
                id = ActionCodes.actionCode1011
            }
            // The time is stored before routing, so it is recorded even if the route never shows
            // anything.
            VoiceSettings.putValue(AppLifecycleTracker.instance.context, "key_last_showmention_time", System.currentTimeMillis())

            // routeParser is force-unwrapped here, as everywhere in this class, so it must be set
            // before this is called.
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, actionEntity)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_youth_mention, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is set in onStart, once the dialog window exists, to 85% of the screen, for
        // example 0.85 × 1080 px = 918 px, with height wrapping the content.
        setCenterPopupAttr((ScreenUtils.getScreenWidth(context) * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.tvYouthToIgnore).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tvYouthToSetting).setOnClickListener {
            dismissAllowingStateLoss()
            // Context is read after dismissing, and if it is already null the settings action is
            // dropped.
            val currentContext = context
            val actionEntity = ActionEntity().apply {
                id = ActionCodes.actionCode38
                // created through the declared constructor, which may be non-public
                val declaredConstructor = YouthSettingIntent::class.java.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                param = declaredConstructor.newInstance().apply {
                    action = YouthSettingIntent.ACTION_OPEN
                }
            }

            currentContext?.let { context ->
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, actionEntity)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // This runs whichever button closed the dialog, and it passes the same tag expression used
        // when showing, so the parser can move on to the next queued popup.
        AppLifecycleTracker.instance.routeParser!!.showNextMainPagePopDialogAction(YouthMentionDialog::javaClass.name)
    }

}
