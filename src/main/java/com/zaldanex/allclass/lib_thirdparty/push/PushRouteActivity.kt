/*
 * Passes its launching intent to PushManager.handleRouteIntent in onStart, then finishes at once.
 */
package com.zaldanex.allclass.lib_thirdparty.push

import android.app.Activity

class PushRouteActivity : Activity() {

    override fun onStart() {
        super.onStart()
        PushManager.handleRouteIntent(this, intent)
        finish()
    }

}
