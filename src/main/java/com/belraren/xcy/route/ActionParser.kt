/*
 * Dispatches route actions to app screens and services for the actions that the shared
 * VoiceRouteActionHandler base does not handle itself. A single ActionParser, reached through the
 * lazy instance and kept single across Java serialization by readResolve, gives the xcy/http/https
 * URL pattern to the base class and overrides parserRouteAction. That method first lets the base
 * class try the action, then switches on the action id. Most branches open an Activity and pass
 * the action's param, serialized again to JSON, under the extra "intentJsonParam". Others parse
 * that JSON into a typed bean and call a repository, SDK or dialog, and a parse failure makes such
 * a branch do nothing.
 */
package com.belraren.xcy.route

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AppUpdateEntity
import com.zaldanex.allclass.lib_common.beans.ShareChannelEntity
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.CommonShareDialog
import com.zaldanex.allclass.lib_common.views.FaceBagManageActivity
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_voice_ui.VoiceRouteActionHandler
import com.zaldanex.allclass.lib_voice_ui.avatar.MyAvatarActivity
import com.zaldanex.allclass.lib_voice_ui.avatar.box.MysteryBoxActivity
import com.zaldanex.allclass.lib_voice_ui.beans.AuthenticateIntentBean
import com.zaldanex.allclass.lib_voice_ui.zima.AuthenticateActivity
import com.belraren.xcy.R
import com.belraren.xcy.UpdateAlertDialog
import com.belraren.xcy.account.LoginActivity
import com.belraren.xcy.account.PhoneBindActivity
import com.belraren.xcy.account.PhoneInputActivity
import com.belraren.xcy.account.RegEditActivity
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.home.FollowActivity
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.im.AddFriendActivity
import com.belraren.xcy.im.AddressActivity
import com.belraren.xcy.im.ChatActivity
import com.belraren.xcy.im.ConversationsActivity
import com.belraren.xcy.support.SupportManager
import com.belraren.xcy.usercenter.CommListActivity
import com.belraren.xcy.usercenter.GuardBadgeActivity
import com.belraren.xcy.usercenter.GuardGroupActivity
import com.belraren.xcy.usercenter.ImgPreviewActivity
import com.belraren.xcy.usercenter.RechargeActivity
import com.belraren.xcy.usercenter.SettingActivity
import com.belraren.xcy.usercenter.UserCenterActivity
import com.belraren.xcy.usercenter.beans.CommonListData
import com.belraren.xcy.usercenter.beans.PayInfo

import java.io.Serializable
import java.util.regex.Pattern

/**
 * Extends the voice UI route handler with the app's own action ids; the private constructor leaves
 * the companion's instance as the only way to get one.
 */
class ActionParser private constructor() : VoiceRouteActionHandler(), Serializable {
    companion object {
        /**
         * Built on first access under a lock, so threads that reach it at the same time all get
         * the same object.
         */
        val instance: ActionParser by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ActionParser()
        }
        val urlMatch = Pattern.compile("^((xcy)|(http)|(https))://com\\.lang\\.xcy\\?action=.*$")
    }

    /**
     * Java serialization calls this after reading an object, so a deserialized copy is replaced by
     * the existing singleton instead of becoming a second instance.
     */
    private fun readResolve(): Any {
        return instance
    }

    /**
     * Hands urlMatch to the base handler's contract, so editing the regex changes which URLs count
     * as routes for this handler.
     */
    override fun getSchemePattern(): Pattern {
        return urlMatch
    }

    /**
     * Handles one action. The base class is tried first, and the id branches below run only when
     * it reports false. Each branch acts at once, by starting an Activity, showing a dialog or
     * calling a service, rather than producing a value.
     */
    override fun parserRouteAction(context: Context, action: ActionEntity?): Boolean {
        // Only handle the action here when the base handler did not
        super.parserRouteAction(context, action).takeIf { !it }?.let {
            // A null action is skipped without any effect, but the method still reaches the final
            // return.
            if (action != null) {
                val actionId = action.id
                // The when has no else branch, so an id that is not listed below is dropped
                // silently.
                when (actionId) {
                    ActionCodes.actionCode10 -> {
                        val intent = Intent(context, LoginActivity::class.java)
                        // CLEAR_TASK only takes effect together with NEW_TASK. The pair finishes
                        // the existing task's activities so the login screen is left alone, and
                        // NEW_TASK also lets a non-Activity context start it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode9 -> {
                        val intent = Intent(context, MainActivity::class.java)
                        // When param is null the extra is null. Otherwise param is serialized to
                        // JSON, with an empty JSON object as the fallback if toJson gives null.
                        // The same expression is repeated in several branches below.
                        intent.putExtra(
                                "intentJsonParam",
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        )
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode5 -> {
                        val intent = Intent(context, ChatActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        )
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode6 -> {
                        val intent = Intent(context, PhoneBindActivity::class.java)
                        // Here the fallback sits outside the param check, unlike the main and chat
                        // branches. A null param therefore still sends an empty JSON object rather
                        // than a null extra.
                        intent.putExtra(
                                "intentJsonParam",
                                Gson().let { g -> action.param?.let { g.toJson(it) } ?: g.toJson(Any()) })
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode39 -> {
                        val intent = Intent(context, FollowActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode7 -> {
                        val intent = Intent(context, RegEditActivity::class.java)
                        // Uses the same clear-task pair as the login branch, so registration
                        // editing opens with no earlier screens behind it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode16 -> {
                        val intent = Intent(context, CommListActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        )
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode170 -> {
                        val intent = Intent(context, UserCenterActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        )
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode18 -> {
                        val intent = Intent(context, SettingActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode43 -> {
                        val intent = Intent(context, MyAvatarActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode19 -> {
                        val intent = Intent(context, RechargeActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode21 -> {
                        val intent = Intent(context, GuardGroupActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        )
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode22 -> {
                        val intent = Intent(context, GuardBadgeActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode17 -> {
                        val intent = Intent(context, PhoneInputActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode14 -> {
                        val intent = Intent(context, ConversationsActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        )
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode42 -> {
                        // The param, whatever its runtime type, is turned into JSON and then
                        // parsed back into a PayInfo; this round trip turns a loosely typed param
                        // into the bean.
                        val jsonString =
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        jsonString?.let { s ->
                            val payInfo = try {
                                Gson().fromJson<PayInfo>(s,
                                        object : TypeToken<PayInfo>() {}.type)
                            } catch (e: Exception) {
                                null
                            }
                            payInfo?.let {
                                // Passes the channel and productId read from the param, with a
                                // fixed true as the third argument.
                                UserRepository.instance.rechargeOrderCallback(
                                        it.channel,
                                        it.productId,
                                        true
                                )
                            }
                        }
                    }
                    // Parses the param as a ShareChannelEntity and hands it to PassportSDK.share.
                    // The actionCode2001 branch below runs exactly the same steps.
                    ActionCodes.actionCode12 -> {
                        val jsonString =
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        jsonString?.let { s ->
                            val channelEntity = try {
                                Gson().fromJson<ShareChannelEntity>(s,
                                        object : TypeToken<ShareChannelEntity>() {}.type)
                            } catch (e: Exception) {
                                null
                            }
                            channelEntity?.let {
                                PassportSDK.instance.share(it)
                            }
                        }
                    }
                    ActionCodes.actionCode1003 -> {
                        val jsonString =
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        jsonString?.let { s ->
                            val shareData = try {
                                Gson().fromJson<ShareEntity>(s,
                                        object : TypeToken<ShareEntity>() {}.type)
                            } catch (e: Exception) {
                                null
                            }
                            // The parsed ShareEntity only decides whether the dialog appears. The
                            // dialog itself receives the original param JSON under
                            // intentJsonParam, not this object.
                            if (shareData != null) {
                                (AppLifecycleTracker.instance.currentActivity as? FragmentActivity)?.let {
                                    CommonShareDialog.create {
                                        putString(
                                                "intentJsonParam",
                                                action.param?.let { p -> Gson().let { g -> g.toJson(p) ?: g.toJson(Any()) } })
                                    }.show(it.supportFragmentManager,
                                            CommonShareDialog::class.java.name)
                                }
                            }
                        }
                    }
                    ActionCodes.actionCode2001 -> {
                        val jsonString =
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        jsonString?.let { s ->
                            val channelEntity = try {
                                Gson().fromJson<ShareChannelEntity>(s,
                                        object : TypeToken<ShareChannelEntity>() {}.type)
                            } catch (e: Exception) {
                                null
                            }
                            channelEntity?.let {
                                PassportSDK.instance.share(it)
                            }
                        }
                    }
                    ActionCodes.actionCode1006 -> {
                        // A null param or a parse failure ends the branch before any update check.
                        val jsonString =
                                action.param?.let { Gson().let { g -> g.toJson(it) ?: g.toJson(Any()) } }
                        jsonString?.let { s ->
                            val updateEntity = try {
                                Gson().fromJson<AppUpdateEntity>(s,
                                        object : TypeToken<AppUpdateEntity>() {}.type)
                            } catch (e: Exception) {
                                null
                            }
                            // Only updates with a non-zero type and a non-empty url go further.
                            // For example, type 0, or type 1 with an empty url, ends the branch
                            // with no dialog.
                            updateEntity?.takeIf { it.type != 0 && !it.url.isNullOrEmpty() }
                                    ?.let { info ->
                                        val currentActivity =
                                                (AppLifecycleTracker.instance.currentActivity as? FragmentActivity)
                                        // The && chain short-circuits, so
                                        // showMainPagePopDialogSoon is only called after a
                                        // FragmentActivity is present and shouldShow has passed. The
                                        // activity itself is only tested here and is never passed
                                        // to show.
                                        if (currentActivity != null
                                                && UpdateAlertDialog.shouldShow(info, info.forceShowDialog)
                                                && showMainPagePopDialogSoon(
                                                        "javaClass",
                                                        action
                                                )
                                        ) {
                                            UpdateAlertDialog.show(info, info.forceShowDialog)
                                        }
                                    }
                        }
                    }
                    ActionCodes.actionCode23 -> {
                        // 图片预览
                        val intent = Intent(context, ImgPreviewActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                Gson().let { g -> action.param?.let { g.toJson(it) } ?: g.toJson(Any()) }
                        )
                        context.startActivity(intent)
                        // overridePendingTransition exists only on Activity and applies to the
                        // transition just started. Other contexts open the preview with the
                        // default animation.
                        if (context is Activity) {
                            context.overridePendingTransition(R.anim.scale_in, R.anim.scale_out)
                        }
                    }
                    ActionCodes.actionCode25 -> {
                        // User info is pushed to SupportManager first, and then the service page
                        // is opened.
                        SupportManager.instance.updateUserInfo()
                        SupportManager.instance.openServiceActivity(context)
                    }
                    ActionCodes.actionCode26 -> {
                        val intent = Intent(context, AddressActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode44 -> {
                        val intent = Intent(context, MysteryBoxActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode27 -> {
                        val intent = Intent(context, AddFriendActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode37 -> {
                        val intent = Intent(context, FaceBagManageActivity::class.java)
                        context.startActivity(intent)
                    }
                    ActionCodes.actionCode41 -> {
                        // The Activity is started before the param is inspected, so the transition
                        // choice below cannot stop it from opening.
                        val intent = Intent(context, AuthenticateActivity::class.java)
                        intent.putExtra(
                                "intentJsonParam",
                                Gson().let { g -> action.param?.let { g.toJson(it) } ?: g.toJson(Any()) }
                        )
                        context.startActivity(intent)
                        // The same param JSON is built again and parsed as AuthenticateIntentBean,
                        // only to choose the transition animation.
                        val s = Gson().let { g -> action.param?.let { g.toJson(it) } ?: g.toJson(Any()) }
                        val v = try {
                            Gson().fromJson<AuthenticateIntentBean>(s,
                                    object : TypeToken<AuthenticateIntentBean>() {}.type)
                        } catch (e: Exception) {
                            // If parsing fails, v is null and the default animation is kept.
                            null
                        }
                        // Full-screen pages slide in from the right
                        if (v != null && v.is_half_screen != 1 && context is Activity) {
                            context.overridePendingTransition(
                                    R.anim.slide_in_right_global,
                                    R.anim.slide_out_right_global
                            )
                        }
                    }
                    // This branch ignores action.param. It builds its own CommonListData with the
                    // friend-room type and a localized title and sends it as the JSON extra to the
                    // CommListActivity that actionCode16 also opens.
                    ActionCodes.actionCode40 -> {
                        context.startActivity(
                                Intent(
                                        context,
                                        CommListActivity::class.java
                                ).also {
                                    it.putExtra(
                                            "intentJsonParam",
                                            CommonListData().also { p ->
                                                p.type = CommonListData.TYPE_FRIEND_ROOM
                                                // The title is read through the passed context, so
                                                // it follows that context's resources and locale.
                                                p.title = context.getString(R.string.friend_room_list)
                                            }.let { p -> Gson().let { g -> g.toJson(p) ?: g.toJson(Any()) } }
                                    )
                                }
                        )
                    }
                }
            }
        }
        // Reached on every path: after the base handler took the action, for a null action, after
        // any branch, and for an id with no branch. Callers therefore cannot use the result to
        // tell whether anything happened here.
        return true
    }

}
