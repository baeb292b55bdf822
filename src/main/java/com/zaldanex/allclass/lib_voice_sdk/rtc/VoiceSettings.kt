package com.zaldanex.allclass.lib_voice_sdk.rtc

/**
 * VoiceSettings
 * - 语音房全局状态：场景（Scene）、角色（Role）、连接状态与房间信息（RoomId/UserId/Token）。
 */
object VoiceSettings {
    // 场景
    private var scene: Int = 0
    // 角色
    private var role: Int = 0


    // 连接状态与房间信息
    private var connected: Boolean = false
    /**
     * These live in a singleton object, so every caller shares the same values until reset.
     */
    private var roomId: String = ""
    private var userId: String = ""
    private var token: String = ""

    // 场景
    fun setScene(scene: Int) { this.scene = scene }
    fun getScene(): Int = scene

    // 角色
    fun setRole(role: Int) { this.role = role }
    fun getRole(): Int = role

    // 房间信息
    fun getToken(): String = token
    fun getRoomId(): String = roomId
    fun getUserId(): String = userId

    // 连接
    fun setConnected(connected: Boolean) { this.connected = connected }
    fun isConnected(): Boolean = connected

    // 房间信息设置
    fun setRoomId(roomId: String) { this.roomId = roomId }
    fun setUserId(userId: String) { this.userId = userId }
    fun setToken(token: String) { this.token = token }

    /**
     * Clears room and connection state only; scene and role survive a reset.
     */
    fun reset() {
        roomId = ""
        userId = ""
        token = ""
        connected = false
    }
}
