/*
 * Keeps youth mode (an on flag plus a password) in a lazily loaded YouthConfig stored as JSON
 * through VoiceSettings under CONFIG_KEY. Each public method loads the config first if it is still
 * null. updateOpenState changes the config, tells the weakly held listener, saves, sends the new
 * flag and password to RoomRepository when logged in, and posts a home-status event on RxBus. The
 * mode counts as open only while the flag is set and the password is non-empty.
 */
package com.zaldanex.allclass.lib_voice_ui.youth

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateHomeVoiceStatus
import com.zaldanex.allclass.lib_voice_ui.youth.beans.YouthConfig
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * 青少年模式管理类
 * */
class YouthMgr private constructor(){
    companion object {
        const val CONFIG_KEY = "youth_config"
        const val LAST_MENTION_TIME_KEY = "key_last_showmention_time"
        val instance: YouthMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            YouthMgr()
        }

        fun get(): YouthMgr = instance
    }

    var config : YouthConfig? = null
    private var listener : WeakReference<YouthStatusListener>? = null

    /**
     * A parse failure or a null result falls back to a default YouthConfig, so config is non-null
     * once this returns.
     */
    private fun loadConfig(){
        val jsonStr = VoiceSettings.getString(AppLifecycleTracker.context, CONFIG_KEY)

        val parsed = try{
            Gson().fromJson<YouthConfig>(jsonStr, object : TypeToken<YouthConfig>(){}.type)
        } catch (e : Exception){
            null
        }

        // 没有密码时视为未开启
        if(parsed != null && parsed.pwd.isNullOrEmpty()){
            // Only the in-memory copy is corrected; storage keeps the old flag until the next
            // saveConfig.
            parsed.isYouthOpen = false
        }
        config = parsed ?: YouthConfig()
    }

    private fun saveConfig(){
        config?.apply {
            val gson = Gson()
            val jsonStr = gson.toJson(this) ?: gson.toJson(Any())
            VoiceSettings.putValue(AppLifecycleTracker.context, CONFIG_KEY, jsonStr)
        }
    }

    private fun toOpenFlag() : Int {
        return if(isYouthOpen()){
            1
        } else {
            0
        }
    }

    private fun syncStatus(pwd: String){
        if(!AuthSession.isLoggedIn){
            return
        }
        if(config==null){
            loadConfig()
        }
        // Sends 1 or 0 together with the password the user just set or checked: the server closes
        // youth mode only with the password it was opened with.
        RoomRepository.dispatchCommand(toOpenFlag(), pwd)
    }

    /**
     * Returns "" while the mode is closed, even if a password is still stored.
     */
    fun getPassword() = run {
        if(config==null){
            loadConfig()
        }
        if (isYouthOpen()) config?.pwd ?: "" else ""
    }


     fun isYouthOpen() = run {
        if(config==null){
            loadConfig()
        }
        config?.isYouthOpen==true && !config?.pwd.isNullOrEmpty()
     }

    /**
     * True when the mode is off and either no time is stored or the stored time falls on another
     * calendar day; e.g. 23:50 yesterday against 00:10 now differ in DAY_OF_MONTH, so it returns
     * true.
     */
    fun shouldShowMention(ctx: Context): Boolean {
        if(config==null){
            loadConfig()
        }
        val current = config
        if(current == null){
            return true
        }
        // 已开启（有密码）则不弹提示
        if(current.isYouthOpen && !current.pwd.isNullOrEmpty()){
            return false
        }
        // 今日已弹过则不再弹
        val lastTime = VoiceSettings.getLong(ctx, LAST_MENTION_TIME_KEY, 0L)
        if(lastTime <= 0) {
            return true
        }
        val today = Calendar.getInstance()
        val last = Calendar.getInstance().apply {timeInMillis = lastTime }
        return today.get(Calendar.YEAR) != last.get(Calendar.YEAR) ||
                today.get(Calendar.MONTH) != last.get(Calendar.MONTH)||
                today.get(Calendar.DAY_OF_MONTH) != last.get(Calendar.DAY_OF_MONTH)
    }


    /**
     * When closing, the stored password is cleared but s still goes to syncStatus. syncStatus has
     * to run after the config update, because toOpenFlag reads the new state from the config.
     */
    fun updateOpenState(isOpen:Boolean, s: String?) {
        if(config==null){
            loadConfig()
        }
        config?.apply {
            isYouthOpen = isOpen
            pwd = if(isOpen) s?:"" else ""
        }
        listener?.get()?.onStatusChanged(isOpen)
        saveConfig()
        syncStatus(s ?: "")


        RxBus.post(UIEventUpdateHomeVoiceStatus())
    }

    /**
     * A null argument is ignored and the previous listener is kept. Only a weak reference is held,
     * so the listener can be collected, and after that it gets no callbacks.
     */
    fun setListener(statusListener: YouthStatusListener?) {
        if (statusListener != null) {
            listener = WeakReference(statusListener)
        }
    }

    public interface YouthStatusListener{
        fun onStatusChanged(isOpen:Boolean)
    }
}
