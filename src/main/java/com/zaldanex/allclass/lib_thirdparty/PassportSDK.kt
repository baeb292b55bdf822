/*
 * Acts as a single facade for Umeng analytics, WeChat login, sharing and payment, handing each
 * call to UmengAnalytics, WechatLoginManager, ShareManager or PayManager. The companion builds one
 * instance and hands it out through several accessors, each typed as a different interface the
 * class implements. passportInit configures Umeng analytics and the WeChat platform settings from
 * the Application. Login and pay outcomes can be re-published on RxBus through
 * onPassportActionResult.
 */
package com.zaldanex.allclass.lib_thirdparty

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.callback2.AnalyticsTracker
import com.zaldanex.allclass.lib_common.beans.ShareChannelEntity
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_thirdparty.analytics.UmengAnalytics
import com.zaldanex.allclass.lib_thirdparty.beans.PassportActionResult
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder
import com.zaldanex.allclass.lib_thirdparty.login.WechatLoginApi
import com.zaldanex.allclass.lib_thirdparty.login.WechatLoginManager
import com.zaldanex.allclass.lib_thirdparty.pay.PayCallback
import com.zaldanex.allclass.lib_thirdparty.pay.PayManager
import com.zaldanex.allclass.lib_thirdparty.share.ShareManager
import com.zaldanex.allclass.lib_thirdparty.share.ShareService
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.Serializable

class PassportSDK private constructor() : Serializable, WechatLoginApi, ShareService, PayCallback,
    ThirdPartyApi,
    AnalyticsTracker {

    companion object {
        /**
         * Built once, when the class is first used, so every caller gets the same instance.
         */
        @JvmField
        val instance = PassportSDK()

        @JvmStatic
        fun getInstance(): PassportSDK = instance

        fun instance(): PassportSDK = instance

        /**
         * Each of these getters returns the same instance, typed so a caller sees only that one
         * interface.
         */
        val wechatLoginApi: WechatLoginApi
            get() = instance

        val payApi: PayCallback
            get() = instance

        val shareApi: ShareService
            get() = instance

        val passportApi: AnalyticsTracker
            get() = instance

        /**
         * The analytics callback the app hands to AppBootstrap.init.
         */
        fun getInitConfig(): AnalyticsTracker = passportApi

        fun eventTracker(): AnalyticsTracker = passportApi
    }

    // Keeps the singleton when deserialized
    private fun readResolve(): Any = instance

    fun passportInit(application: Application) {
        // Any environment other than the release one counts as non-release, and that flag is
        // passed to UmengAnalytics.initialize.
        val isNotRelease = AppConfig.getEnv() != AppConfig.getReleaseEnv()
        UmengAnalytics.initialize(application, isNotRelease)
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.belraren.xcy.fileprovider")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /**
     * channel is 0 when the caller omits it and is forwarded unchanged to profileSignIn.
     */
    fun userlogin(userId: String, channel: Int = 0) {
        UmengAnalytics.profileSignIn(userId, channel)
    }

    override fun onEvent(eventID: String) {
        UmengAnalytics.trackEvent(eventID)
    }

    override fun enterRoomFrom(from: String) {
        UmengAnalytics.trackEnterRoom(from)
    }

    /**
     * This overload takes a message and a type and goes to reportEvent, while the Throwable
     * overload below goes to reportError.
     */
    override fun generateCustomLog(s: String, type: String) {
        UmengAnalytics.reportEvent(s, type)
    }

    override fun generateCustomLog(e: Throwable, des: String) {
        UmengAnalytics.reportError(e, des)
    }

    override fun handleUMLinkURI(context: Context, intent: Intent?) {
        UmengAnalytics.handleUmLinkIntent(context, intent)
    }

    override fun getWechatAppID(): String {
        return "YOUR_WECHAT_APP_ID"
    }

    override fun wechatLogin(context: Context) {
        // Passes this SDK as the second argument, so login results come back through this object.
        WechatLoginManager.login(context, this)
    }

    override fun payError(code: Int) {
        PayManager.notifyPayError(code)
    }

    override fun share(shareChannelEntity: ShareChannelEntity) {
        shareChannelEntity.apply {
            // Nothing happens when channel is null or empty, share is null, or the name matches
            // none of the four branches; for example, channel "qq" with a share set calls QQShare.
            channel?.takeIf { it.isNotEmpty() }?.let { channelName ->
                share?.let { shareEntity ->
                    // "we-monents" shares to the WeChat timeline
                    when (channelName) {
                        "wechat" -> wechatShare(shareEntity, false)
                        "we-monents" -> wechatShare(shareEntity, true)
                        "qq" -> QQShare(shareEntity)
                        "sina" -> sinaShare(shareEntity)
                    }
                }
            }
        }
    }

    /**
     * isTimeline true selects WEIXIN_CIRCLE, and false selects a WEIXIN chat.
     */
    override fun wechatShare(shareEntity: ShareEntity, isTimeline: Boolean) {
        ShareManager.shareByMedia(
            shareEntity,
            if (isTimeline) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN
        )
    }

    override fun QQShare(shareEntity: ShareEntity) {
        ShareManager.shareByMedia(shareEntity, SHARE_MEDIA.QQ)
    }

    override fun sinaShare(shareEntity: ShareEntity) {
        ShareManager.shareByMedia(shareEntity, SHARE_MEDIA.SINA)
    }

    override fun wechatPay(context: Context?, order: WechatPayOrder?, fromAction: Boolean) {
        // Only the WeChat route passes this SDK to PayManager; the Alipay call below passes no
        // callback.
        PayManager.wechatPay(context, this, order, fromAction)
    }

    override fun alipayPay(context: Activity?, order: String?, fromAction: Boolean) {
        PayManager.alipayPay(context, order, fromAction)
    }

    fun onPassportActionResult(result: PassportActionResult) {
        // Subscribers listening for PassportActionResult on RxBus receive the result.
        RxBus.post(result)
    }
}
