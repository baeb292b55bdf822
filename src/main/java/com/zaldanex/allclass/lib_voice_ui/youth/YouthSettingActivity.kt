/*
 * Shows whether youth mode is on and runs the password steps that turn it on or off. A single
 * state field drives both the layout and the input handling. onCreate picks the starting state
 * from YouthMgr and the optional JSON extra, and applyState stores the state and swaps the visible
 * containers and texts. The status button and onComplete then move between states. Opening needs
 * the same code entered twice (setup, then confirm), and closing needs a code equal to
 * YouthMgr.getPassword. Both successful paths call updateOpenState, finish the activity and post a
 * UI2UIYouthSettingEvent carrying the new state.
 */
package com.zaldanex.allclass.lib_voice_ui.youth

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.VerificationCodeInputView
import com.zaldanex.allclass.lib_common.beans.event.UI2UIYouthSettingEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.independent.RoomFloatController
import com.zaldanex.allclass.lib_voice_ui.youth.beans.YouthSettingIntent

class YouthSettingActivity : BaseActivity(), VerificationCodeInputView.OnInputListener {

    /**
     * CLOSED and OPENED show the status container; the other three states show the password
     * container.
     */
    companion object {
        const val STATE_CLOSED = 1        // 未开启
        const val STATE_OPENED = 2        // 已开启
        const val STATE_PWD_SETUP = 3     // 设置密码（首次输入）
        const val STATE_PWD_CONFIRM = 4   // 设置密码（确认输入）
        const val STATE_PWD_VERIFY = 5    // 输入密码关闭
    }

    /**
     * Written only in onCreate and applyState, so the click and input handlers always read the
     * state that is currently on screen.
     */
    private var state = STATE_CLOSED

    /**
     * Holds the first code from the setup step until the confirm step compares against it. A
     * mismatch returns to setup, where the next entry overwrites it.
     */
    private var pendingPassword: String? = null

    override fun onInputChanged(s: String?) {
    }

    /**
     * Called when the code view reports a finished entry. The outcome depends on the current
     * state; CLOSED and OPENED have no branch, so an entry there is ignored.
     */
    override fun onComplete(s: String?) {
        when(state) {
            STATE_PWD_SETUP->{
                pendingPassword = s ?: ""
                applyState(STATE_PWD_CONFIRM)
            }
            STATE_PWD_CONFIRM->{
                // Both sides turn null into "", so a null entry matches an empty pending code.
                if(pendingPassword?:"" != s?:""){
                    ToastUtil.showToastRes(R.string.youth_pwd_not_same)
                    applyState(STATE_PWD_SETUP)
                } else {
                    // updateOpenState runs before finish, so the config is saved and synced before
                    // the screen closes; the event afterwards lets other screens react.
                    YouthMgr.instance.updateOpenState(true, s)
                    finish()
                    RxBus.post(UI2UIYouthSettingEvent(true))
                }
            }
            STATE_PWD_VERIFY->{
                // getPassword returns "" while the mode is closed, so the entry is compared with
                // the stored code only when the mode is on.
                if(YouthMgr.instance.getPassword() != s?:""){
                    ToastUtil.showToastRes(R.string.youth_pwd_error)
                    // Re-applying the same state clears the entered digits so the user can try
                    // again.
                    applyState(STATE_PWD_VERIFY)
                } else {
                    YouthMgr.instance.updateOpenState(false, s)
                    finish()
                    RxBus.post(UI2UIYouthSettingEvent(false))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youthsetting)
        showTitleBar(true)

        // A missing or unparsable extra shows the status page of the current mode.
        val intentParam = intent?.getStringExtra("intentJsonParam")
            ?.let { json ->
                try { Gson().fromJson<YouthSettingIntent>(json, object : TypeToken<YouthSettingIntent>() {}.type) } catch (e: Exception) { null }
            }
        val statusState = if (YouthMgr.instance.isYouthOpen()) STATE_OPENED else STATE_CLOSED
        state = statusState
        // Without a usable extra, the state stays on the status page; e.g. with the mode on it is
        // STATE_OPENED.
        if (intentParam != null) {
            // ACTION_OPEN shows the status page (opened or closed); any other action goes straight
            // to password verification for closing.
            state = if (intentParam.action == YouthSettingIntent.ACTION_OPEN) statusState else STATE_PWD_VERIFY
        }

        applyState(state)

        // Only the two status states react. In the password states the status container is hidden
        // and a click does nothing.
        findViewById<TextView>(R.id.id_youth_status_btn).setOnClickListener {
            when(state){
                // The move to setup happens inside the callback passed to
                // RoomFloatController.exitWithConfirm, so setup starts only when that callback
                // runs.
                STATE_CLOSED->RoomFloatController.exitWithConfirm {
                    applyState(STATE_PWD_SETUP)
                }
                STATE_OPENED->applyState(STATE_PWD_VERIFY)
            }
        }
        // This single listener delivers onComplete for every password state.
        findViewById<VerificationCodeInputView>(R.id.id_youth_config_pwd).setOnInputListener(this)

    }

    /**
     * Stores the new state before touching any view, so the handlers see it at once. Each password
     * state first calls inputCodeClean so the code view starts empty.
     */
    private fun applyState(state: Int) {
        this.state = state
        when(state) {
            STATE_CLOSED -> {
                title = getString(R.string.youth_title)
                findViewById<RelativeLayout>(R.id.id_youth_config_status_container).setVisible(true)
                findViewById<RelativeLayout>(R.id.id_youth_config_pwd_container).setVisible(false)
                findViewById<ImageView>(R.id.id_youth_status_ic)
                    .setImageResource( R.mipmap.ic_youth_close)
                findViewById<TextView>(R.id.id_youth_status_text)
                    .text = getString(R.string.youth_closed)
                findViewById<TextView>(R.id.id_youth_status_des)
                    .text = getString(R.string.youth_closed_des)
                findViewById<TextView>(R.id.id_youth_status_btn)
                    .text = getString(R.string.youth_btn_open)
            }
            STATE_OPENED -> {
                title = getString(R.string.youth_title)
                findViewById<RelativeLayout>(R.id.id_youth_config_status_container).setVisible(true)
                findViewById<RelativeLayout>(R.id.id_youth_config_pwd_container).setVisible(false)
                findViewById<ImageView>(R.id.id_youth_status_ic)
                    .setImageResource( R.mipmap.ic_youth_open)
                findViewById<TextView>(R.id.id_youth_status_text)
                    .text = getString(R.string.youth_opened)
                findViewById<TextView>(R.id.id_youth_status_des)
                    .text = getString(R.string.youth_opened_des)
                findViewById<TextView>(R.id.id_youth_status_btn)
                    .text = getString(R.string.youth_btn_close)
            }

            STATE_PWD_SETUP -> {
                title = getString(R.string.youth_pwd_setting)
                findViewById<VerificationCodeInputView>(R.id.id_youth_config_pwd).inputCodeClean()
                findViewById<RelativeLayout>(R.id.id_youth_config_status_container).setVisible(false)
                findViewById<RelativeLayout>(R.id.id_youth_config_pwd_container).setVisible(true)
                findViewById<TextView>(R.id.id_youth_config_pwd_title)
                    .text = getString(R.string.youth_pwd_input)
                findViewById<TextView>(R.id.id_youth_config_pwd_des)
                    .text = getString(R.string.youth_open_tip)
                // The help text is shown only in the verify state.
                findViewById<TextView>(R.id.id_youth_config_help).setVisible(false)
            }

            STATE_PWD_CONFIRM -> {
                title = getString(R.string.youth_pwd_setting)
                findViewById<VerificationCodeInputView>(R.id.id_youth_config_pwd).inputCodeClean()
                findViewById<RelativeLayout>(R.id.id_youth_config_status_container).setVisible(false)
                findViewById<RelativeLayout>(R.id.id_youth_config_pwd_container).setVisible(true)
                findViewById<TextView>(R.id.id_youth_config_pwd_title)
                    .setText(R.string.youth_pwd_confirm)
                findViewById<TextView>(R.id.id_youth_config_pwd_des)
                    .text = getString(R.string.youth_open_tip)
                findViewById<TextView>(R.id.id_youth_config_help).setVisible(false)
            }
            STATE_PWD_VERIFY -> {
                title = getString(R.string.youth_pwd_input)
                findViewById<VerificationCodeInputView>(R.id.id_youth_config_pwd).inputCodeClean()
                findViewById<RelativeLayout>(R.id.id_youth_config_status_container).setVisible(false)
                findViewById<RelativeLayout>(R.id.id_youth_config_pwd_container).setVisible(true)
                findViewById<TextView>(R.id.id_youth_config_pwd_title)
                    .text = getString(R.string.youth_pwd_input)
                findViewById<TextView>(R.id.id_youth_config_pwd_des)
                    .text = getString(R.string.youth_close_tip)
                findViewById<TextView>(R.id.id_youth_config_help).setVisible(true)
            }
        }
    }

}
