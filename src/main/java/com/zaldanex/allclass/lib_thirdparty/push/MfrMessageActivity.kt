/*
 * Handles notification clicks from manufacturer channels through Umeng's click activity. It parses
 * the "body" extra as UMessage JSON and puts its custom payload on the activity's intent under
 * PushConstants.KEY_INTENT_PARAMS.
 */
package com.zaldanex.allclass.lib_thirdparty.push

import android.content.Intent
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import timber.log.Timber
import org.json.JSONObject

open class MfrMessageActivity : UmengNotifyClickActivity() {

    override fun onMessage(intent: Intent?) {
        intent?.run {
            super.onMessage(this)
            val bundle = extras
            bundle?.run { Timber.d("bundle: $this") }
            val body = getStringExtra("body")
            Timber.d("body: $body")
            // A missing body stops here, after the superclass has already seen the intent.
            body ?: return
            (kotlin.runCatching {
                UMessage(JSONObject(body)).custom
            }.getOrNull())?.let {
                // With no current intent, the received one is used, so the extra has somewhere to
                // go.
                if (null == getIntent()) {
                    setIntent(intent)
                }
                getIntent()?.putExtra(PushConstants.KEY_INTENT_PARAMS, it)
            }
        }
    }

}
