package com.belraren.xcy.support

import android.app.Application
import android.content.Context
import com.kefu.sdk.KefuClient
import com.zaldanex.allclass.lib_common.AuthSession

/**
 * 客服: the customer-service SDK, set up once per process and told who the signed-in user is.
 */
class SupportManager private constructor() {

    companion object {
        val instance: SupportManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SupportManager() }

        private const val APP_KEY = "<kefu-app-key>"
    }

    fun init(application: Application) {
        KefuClient.init(application, APP_KEY)
    }

    /**
     * The signed-in user becomes the service visitor; with no session the visitor is cleared.
     */
    fun updateUserInfo() {
        if (AuthSession.isLoggedIn) {
            KefuClient.setVisitor(AuthSession.userId, AuthSession.nickname, AuthSession.avatarUrl)
        } else {
            KefuClient.logout()
        }
    }

    fun openServiceActivity(context: Context) {
        KefuClient.openChat(context)
    }

    fun logout() {
        KefuClient.logout()
    }
}
