package com.zaldanex.allclass.lib_voice_sdk.rtc

/**
 * RtcVoiceSettings
 * - 语音房全局状态：RTC 鉴权信息（AppId/BizId/UserId/UserSig/StreamId）、场景（Scene）、角色（Role）、连接状态与房间号。
 * - 语音房与首页预览按同样的方式写入（来自服务端下发的 rtcConf），RTCVoiceManager 进房时读取。
 */
object RtcVoiceSettings {
    // 场景
    var scene: Int = 0
    // 角色
    var role: Int = 0

    // 连接状态：房主为 true，进房后开启云端混流
    var connected: Boolean = false

    /**
     * These live in a singleton object, so every caller shares the same values until reset.
     */
    // TRTC sdkAppId，也用作云端混流的 appId
    var appId: Int = 0
    // 云端混流的 bizId
    var bizId: Int = 0
    var userId: String = ""
    var userSig: String = ""
    // 旁路推流 streamId（仅 connected 时使用）
    var streamId: String = ""
    var roomId: String = ""

    /**
     * The room's audio route (TRTC: 0 speaker, 1 earpiece); the owner's room goes back to it on
     * return from the background. A device setting: it survives reset.
     */
    var audioRoute: Int = 0

    /**
     * Clears room and connection state only; scene and role survive a reset.
     */
    fun reset() {
        appId = 0
        bizId = 0
        roomId = ""
        userId = ""
        userSig = ""
        streamId = ""
        connected = false
    }
}
