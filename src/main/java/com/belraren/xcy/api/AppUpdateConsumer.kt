/*
 * Handles the reply to an app update check. A failed reply is thrown as ApiException. Otherwise
 * the update info is stored on AppBootstrap, posted on RxBus and routed as action 1006 to the
 * current context. The forceShowDialog flag given at construction is copied onto that bean, and
 * for a type 0 reply it also shows the aboutus_already_latest_ver toast.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AppAlertDialogEntity
import com.zaldanex.allclass.lib_common.beans.UIEventAppUpdate
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.belraren.xcy.R
import io.reactivex.functions.Consumer

internal class AppUpdateConsumer(
    private val forceShowDialog: Boolean,
) : Consumer<HttpResult<AppAlertDialogEntity?>> {
    @Throws(ApiException::class)
    override fun accept(baseResult: HttpResult<AppAlertDialogEntity?>) {
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        val data: Any? = baseResult.data
        // A null payload falls back to a fresh instance built through its no-arg constructor; if
        // building it fails, the result is null and nothing further happens.
        val result = if (data is AppAlertDialogEntity) data else runCatching {
            AppAlertDialogEntity::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }.getOrNull()
        if (result == null) {
            return
        }
        // Without app_update there is nothing to store, post or route.
        val appVersionInfoBean = result.app_update ?: return
        AppBootstrap.instance.appUpdateEntity = appVersionInfoBean
        RxBus.post(UIEventAppUpdate(appVersionInfoBean))
        val uiContent = AppLifecycleTracker.instance.context
        val actionEntity = ActionEntity()
        actionEntity.id = ActionCodes.actionCode1006
        // The flag is set before the bean becomes the route param, so the routed handler sees it.
        appVersionInfoBean.forceShowDialog = forceShowDialog
        actionEntity.param = appVersionInfoBean
        // With no current context the route is skipped, but the toast below still runs;
        // routeParser must be set here, as !! throws otherwise.
        if (uiContent != null) {
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(uiContent, actionEntity)
        }
        if (forceShowDialog && appVersionInfoBean.type == 0) {
            ToastUtil.showToastRes(R.string.aboutus_already_latest_ver)
        }
    }
}
