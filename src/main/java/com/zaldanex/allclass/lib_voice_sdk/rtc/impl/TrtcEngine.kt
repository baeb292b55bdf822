/*
 * Wraps the shared TRTCCloud instance for audio settings. Most setters forward directly to
 * TRTCCloud, while the sample rate and the AEC, AGC and ANS switches go through
 * callExperimentalAPI as JSON strings with an api name and a params object. runCatching drops any
 * exception from those calls. applyDefaults applies one fixed set of settings in order and reports
 * nothing back, so a failed experimental call goes unnoticed.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc.impl

import android.content.Context
import com.tencent.trtc.TRTCCloud
import org.json.JSONObject

/**
 * 【类作用】
 * TrtcEngine 封装与 TRTCCloud 相关的音频能力调用。
 */
class TrtcEngine(context: Context) {
    /**
     * sharedInstance returns TRTC's process-wide object, so settings made here also affect any
     * other user of TRTCCloud in the process.
     */
    private val trtcCloud: TRTCCloud = TRTCCloud.sharedInstance(context)
    private var initialized = false
    private var aecEnabled = false
    private var agcEnabled = false

    init {
        // 标记已初始化
        initialized = true
    }

    /**
     * 设置采样率（实验接口）。
     * - lowRate=true 设置 16000；false 设置 48000
     * - 调用失败时忽略
     */
    private fun setSampleRate(lowRate: Boolean) {
        runCatching {
            val api = JSONObject()
            api.put("api", "setAudioSampleRate")
            val p = JSONObject()
            // lowRate=true picks 16000 Hz; false picks 48000 Hz.
            p.put("sampleRate", if (lowRate) 16000 else 48000)
            api.put("params", p)
            // Example: lowRate=false sends a JSON string with api setAudioSampleRate and
            // params.sampleRate 48000.
            trtcCloud.callExperimentalAPI(api.toString())
        }
    }

    /**
     * 设置回声消除（AEC，实验接口）。
     */
    private fun setAecEnabled(enabled: Boolean) {
        runCatching {
            val api = JSONObject()
            api.put("api", "enableAudioAEC")
            val p = JSONObject()
            // The flag is sent as 1 or 0, not as a JSON boolean.
            p.put("enable", if (enabled) 1 else 0)
            api.put("params", p)
            trtcCloud.callExperimentalAPI(api.toString())
        }
    }

    /**
     * 设置自动增益（AGC，实验接口）。
     */
    private fun setAgcEnabled(enabled: Boolean) {
        runCatching {
            val api = JSONObject()
            api.put("api", "enableAudioAGC")
            val p = JSONObject()
            p.put("enable", if (enabled) 1 else 0)
            api.put("params", p)
            trtcCloud.callExperimentalAPI(api.toString())
        }
    }

    /**
     * 设置噪声抑制（ANS，实验接口）。
     */
    private fun setAnsEnabled(enabled: Boolean) {
        runCatching {
            val api = JSONObject()
            api.put("api", "enableAudioANS")
            val p = JSONObject()
            p.put("enable", if (enabled) 1 else 0)
            api.put("params", p)
            trtcCloud.callExperimentalAPI(api.toString())
        }
    }

    /**
     * 应用默认方案：
     * - 启用音量评估（1000ms）
     * - 关闭入耳监听
     * - 设置采样率 48kHz
     * - 启用 AEC/AGC/ANS
     * - 默认不静音远端
     */
    fun applyDefaults() {
        // 音量回调：1000ms
        trtcCloud.enableAudioVolumeEvaluation(1000)
        // 入耳监听：默认关闭
        trtcCloud.enableAudioEarMonitoring(false)
        // 采样率：48k
        setSampleRate(false)
        // 三大处理：AEC/AGC/ANS
        setAecEnabled(true)
        // AGC and ANS are sent as separate experimental calls, and each failure is caught on its
        // own, so the next call still runs.
        setAgcEnabled(true)
        setAnsEnabled(true)
        // 远端声音：默认播放
        muteRemote(false)
    }

    /** 静音/取消静音（本地麦克风采集） */
    fun muteLocal(muted: Boolean) { trtcCloud.muteLocalAudio(muted) }

    /** 静音/取消静音（远端所有流拉流播放） */
    fun muteRemote(muted: Boolean) { trtcCloud.muteAllRemoteAudio(muted) }

    /** 设置远端播放音量 */
    fun setPlayoutVolume(vol: Int) { trtcCloud.setAudioPlayoutVolume(vol) }

    /** 设置系统音量类型 */
    fun setSystemVolumeType(type: Int) { trtcCloud.setSystemVolumeType(type) }

    /** 停/开本地采集与上行 */
    fun setLocalAudioEnabled(enabled: Boolean) {
        // No capture state is kept here; the current state lives only in TRTCCloud.
        if (enabled) trtcCloud.startLocalAudio() else trtcCloud.stopLocalAudio()
    }

    /** 路由切换 */
    fun setAudioRoute(route: Int) { trtcCloud.setAudioRoute(route) }
}
