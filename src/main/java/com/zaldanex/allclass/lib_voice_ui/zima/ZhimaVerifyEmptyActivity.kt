/*
 * Receives a returned URI through its launching intent, posts it on RxBus as an
 * AuthenticationResult, and closes at once without showing a layout.
 */
package com.zaldanex.allclass.lib_voice_ui.zima

import androidx.appcompat.app.AppCompatActivity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.zima.bean.AuthenticationResult

class ZhimaVerifyEmptyActivity : AppCompatActivity() {
    override fun onStart() {
        super.onStart()
        intent?.data?.let {
            RxBus.post(AuthenticationResult(it))
        }
        // Runs even when the intent carries no data, so this screen never stays open.
        finish()
    }
}
