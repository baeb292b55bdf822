/*
 * Routes a VIP expiry reminder from a reminder reply. It reads the payload without checking
 * whether the reply succeeded, and it stops quietly when the payload or its vip_expire_alert is
 * null. Otherwise it sends action 1007, carrying the alert, to the current context.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AppRemindDialogEntity
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import io.reactivex.functions.Consumer

internal object VipExpireRouteConsumer : Consumer<HttpResult<AppRemindDialogEntity?>> {
    override fun accept(baseResult: HttpResult<AppRemindDialogEntity?>) {
        val appRemindDialogEntity = baseResult.data ?: return
        val vipExpireAlert = appRemindDialogEntity.vip_expire_alert ?: return
        val uiContent = AppLifecycleTracker.instance.context
        val actionEntity = ActionEntity()
        actionEntity.id = ActionCodes.actionCode1007
        actionEntity.param = vipExpireAlert
        // With no current context the action is dropped; routeParser must be non-null here, as !!
        // throws otherwise.
        if (uiContent != null) {
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(uiContent, actionEntity)
        }
    }
}
