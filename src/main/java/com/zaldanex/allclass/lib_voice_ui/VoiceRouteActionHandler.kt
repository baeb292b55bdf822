/*
 * Routes action entities that the parent AbstractRouteParser does not handle to voice-UI screens,
 * dialogs and RxBus events. Each branch reads the action's param and re-serializes it to a JSON
 * string with Gson. That string is then passed on as the "intentJsonParam" extra or argument, or
 * parsed into a typed bean through the nested TypeToken subclasses. Dialogs attach to
 * AppLifecycleTracker's current activity when it is a FragmentActivity, and some are first gated
 * by showMainPagePopDialogSoon. The Boolean result tells the caller whether this class consumed
 * the action.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.HomeTabEntity
import com.zaldanex.allclass.lib_common.beans.VipBuyGuideEntitiy
import com.zaldanex.allclass.lib_common.beans.VipExpiredAlertEntity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.AbstractRouteParser
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomTaskAction
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventSwitchHomeTab
import com.zaldanex.allclass.lib_voice_ui.home.HomeAdDialog
import com.zaldanex.allclass.lib_voice_ui.home.MixListActivity
import com.zaldanex.allclass.lib_voice_ui.home.SearchActivity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.task.DailyTaskActivity
import com.zaldanex.allclass.lib_voice_ui.task.DailyTaskDialog
import com.zaldanex.allclass.lib_voice_ui.task.VipBuyGuideDialog
import com.zaldanex.allclass.lib_voice_ui.task.VipExpiredDialog
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMentionDialog
import com.zaldanex.allclass.lib_voice_ui.youth.YouthSettingActivity

/**
 * Declared abstract, so routing goes through a concrete subclass; the action table lives entirely
 * in parserRouteAction below.
 */
abstract class VoiceRouteActionHandler: AbstractRouteParser() {

    /**
     * A named TypeToken subclass lets Gson read HomeTabEntity from its generic superclass at
     * runtime; the tab-switch branch uses its type.
     */
    class HomeTabEntityType : TypeToken<HomeTabEntity>() {}

    /**
     * Outcomes: if super returns true, takeIf yields null and the result is false; a null action
     * also gives false; a listed id gives true; any other id gives false. For example, with super
     * false and id actionCode8, SearchActivity is started and true is returned.
     */
    override fun parserRouteAction(context: Context, action: ActionEntity?): Boolean {
        //父类已处理的action在这里返回false
        return super.parserRouteAction(context, action).takeIf { handledBySuper -> !handledBySuper }?.let { _ ->
            action?.let {
                // Starts true, so every matched branch counts as handled even when param is null,
                // parsing fails or no FragmentActivity is found; only the else branch clears it.
                var handled = true
                when (it.id) {
                    ActionCodes.actionCode2 -> {//启动房间
                        // The param object is turned back into a JSON string before RoomLauncher
                        // sees it; a missing param passes null.
                        RoomLauncher.launchFromJson(context, it.param?.let { json -> Gson().let { gson -> gson.toJson(json) ?: gson.toJson(Any()) } })
                    }
                    ActionCodes.actionCode3 -> {
                        // Requires AppLifecycleTracker to hold a current activity, because the !!
                        // assertion throws a NullPointerException when it is null.
                        VoiceLifecycleCallbacks.checkAndPrepare(AppLifecycleTracker.currentActivity!!, true)
                    }
                    ActionCodes.actionCode4 -> {//打开Block的MixListActivity
                        // MixListActivity gets the param as a JSON string under "intentJsonParam",
                        // or null when the action carries no param.
                        context.startActivity(Intent(context, MixListActivity::class.java).also { intent -> intent.putExtra("intentJsonParam", it.param?.let { param -> Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) } }) })
                    }
                    ActionCodes.actionCode8 -> {//打开搜索页
                        context.startActivity(Intent(context, SearchActivity::class.java))
                    }
                    ActionCodes.actionCode20 -> {//打开每日任务页面
                        // Same extra key and encoding as the mix-list branch, here for the
                        // daily-task page.
                        context.startActivity(Intent(context, DailyTaskActivity::class.java).also { intent -> intent.putExtra("intentJsonParam", it.param?.let { param -> Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) } }) })
                    }
                    ActionCodes.actionCode24 -> {//切换到指定的首页Tab
                        it.param?.also { param ->
                            val json = Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) }
                            json?.let { jsonString ->
                                val entity = try {
                                    // Gson throws on malformed or mismatched JSON; the catch turns
                                    // that into null, so no tab-switch event is posted.
                                    Gson().fromJson<HomeTabEntity>(jsonString, HomeTabEntityType().type)
                                } catch (e: Exception) {
                                    null
                                }
                                // Only the tab's id travels on RxBus, wrapped in
                                // UIEventSwitchHomeTab.
                                entity?.also { tab ->
                                    RxBus.post(UIEventSwitchHomeTab(tab.id))
                                }
                            }
                        }
                    }
                    ActionCodes.actionCode38 -> {//切换到青少模式页面
                        // The youth settings page receives the param the same way, as a JSON
                        // string extra under "intentJsonParam".
                        context.startActivity(Intent(context, YouthSettingActivity::class.java).also { intent -> intent.putExtra("intentJsonParam", it.param?.let { param -> Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) } }) })
                    }

                    // If the current activity is not a FragmentActivity, nothing is shown, but the
                    // action still counts as handled.
                    ActionCodes.actionCode1004 -> {//打开每日任务Dialog
                        (AppLifecycleTracker.currentActivity as? FragmentActivity)?.also { activity ->
                            DailyTaskDialog.newInstance{
                                // The dialog gets the param through its arguments bundle under the
                                // same "intentJsonParam" key the activities use.
                                this.putString("intentJsonParam", it.param?.let { param -> Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) } })
                            }.show(activity.supportFragmentManager, DailyTaskDialog.javaClass.name)
                        }
                    }
                    ActionCodes.actionCode1005 -> {//房间内完成任务共用action
                        it.param?.also { param ->
                            val json = Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) }
                            json?.let { jsonString ->
                                val entity = try {
                                    // The parsed bean is itself the bus event: the
                                    // UIEventRoomTaskAction built from the param is posted
                                    // unchanged to RxBus subscribers.
                                    Gson().fromJson<UIEventRoomTaskAction>(jsonString, RoomTaskActionType().type)
                                } catch (e: Exception) {
                                    null
                                }
                                entity?.also { taskAction ->
                                    RxBus.post(taskAction)
                                }
                            }
                        }
                    }
                    ActionCodes.actionCode1007 -> {//vip到期提醒
                        it.param?.also { param ->
                            val json = Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) }
                            json?.let { jsonString ->
                                val entity = try {
                                    // The parsed entity only decides whether to show the dialog;
                                    // the dialog itself receives the raw JSON string in its
                                    // arguments.
                                    Gson().fromJson<VipExpiredAlertEntity?>(jsonString, VipExpiredAlertEntityType().type)
                                } catch (e: Exception) {
                                    null
                                }
                                if (entity != null) {
                                    (AppLifecycleTracker.currentActivity as? FragmentActivity)?.also { activity ->
                                        if (showMainPagePopDialogSoon(VipExpiredDialog::javaClass.name, action)) {
                                            VipExpiredDialog.newInstance {
                                                this.putString("intentJsonParam", it.param?.let { actionParam -> Gson().let { gson -> gson.toJson(actionParam) ?: gson.toJson(Any()) } })
                                            }.show(activity.supportFragmentManager, VipExpiredDialog::javaClass.name)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    ActionCodes.actionCode1008 -> {//vip购买引导提醒
                        it.param?.also { param ->
                            val json = Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) }
                            json?.let { jsonString ->
                                val entity = try {
                                    Gson().fromJson<VipBuyGuideEntitiy?>(jsonString, VipBuyGuideEntityType().type)
                                } catch (e: Exception) {
                                    null
                                }
                                // Unlike the expiry alert and the home ad, this dialog skips
                                // showMainPagePopDialogSoon and is shown as soon as a
                                // FragmentActivity is available.
                                if (entity != null) {
                                    (AppLifecycleTracker.currentActivity as? FragmentActivity)?.also { activity ->
                                        VipBuyGuideDialog.newInstance {
                                            this.putString("intentJsonParam", it.param?.let { actionParam -> Gson().let { gson -> gson.toJson(actionParam) ?: gson.toJson(Any()) } })
                                        }.show(activity.supportFragmentManager, VipBuyGuideDialog.Factory::class.java.name)
                                    }
                                }
                            }
                        }
                    }
                    ActionCodes.actionCode1009 -> {//弹出首页广告弹窗
                        it.param?.also { param ->
                            val json = Gson().let { gson -> gson.toJson(param) ?: gson.toJson(Any()) }
                            json?.let { jsonString ->
                                val entity = try {
                                    Gson().fromJson<MixBlockData?>(jsonString, MixBlockDataType().type)
                                } catch (e: Exception) {
                                    null
                                }
                                if (entity != null) {
                                    (AppLifecycleTracker.currentActivity as? FragmentActivity)?.also { activity ->
                                        if (showMainPagePopDialogSoon(HomeAdDialog::javaClass.name, action)) {
                                            // HomeAdDialog is constructed with the parsed
                                            // MixBlockData rather than the JSON string.
                                            HomeAdDialog(entity).show(activity.supportFragmentManager, HomeAdDialog::javaClass.name)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This branch ignores param entirely, so the gate alone decides whether the
                    // dialog appears.
                    ActionCodes.actionCode1011 -> {//青少模式提醒弹窗
                        // Gated by showMainPagePopDialogSoon with the same action, like the expiry
                        // alert and the home ad; the dialog's onDetach frees the slot again.
                        if (showMainPagePopDialogSoon(YouthMentionDialog::javaClass.name, action)) {
                            YouthMentionDialog.show()
                        }
                    }
                    else -> handled = false
                }
                // This value becomes the lambda result; the outer ?: false covers a null action or
                // an action already handled by super.
                handled
            }
        } ?: false
    }

    /**
     * The TypeToken subclasses here serve the VIP expiry, VIP buy-guide, room-task and mix-block
     * branches, each read through .type for Gson.fromJson.
     */
    class VipExpiredAlertEntityType : TypeToken<VipExpiredAlertEntity>() {}
    class VipBuyGuideEntityType : TypeToken<VipBuyGuideEntitiy>() {}
    class RoomTaskActionType : TypeToken<UIEventRoomTaskAction>() {}
    class MixBlockDataType : TypeToken<MixBlockData>() {}
}
