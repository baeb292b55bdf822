/*
 * Keeps process-wide values set by `AppBootstrap.init` and follows every activity's lifecycle once
 * registered as the application's callback. A created or resumed activity becomes the current
 * activity through a weak reference, which is cleared when that same activity is destroyed. Each
 * lifecycle callback also runs every listener registered for the matching `LifecycleEvent`,
 * passing the activity as the `Context`.
 */
package com.zaldanex.allclass.lib_common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.zaldanex.allclass.lib_common.callback2.ImageUploader
import com.zaldanex.allclass.lib_common.route.RouteHandler
import java.lang.ref.WeakReference

/**
 * 全局数据持有者 Object 类
 */
object AppLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * context : 全局 applicationContext
     * launchFlag : 初始化传入的标识
     * versionName : app 版本信息
     * clientName : app 名称
     * uploadHandle : 上传处理的回调
     * routeParser : 路由解析的回调
     */
    lateinit var context: Context
    /**
     * Stays 0 until `AppBootstrap.init` copies in the launch flag.
     */
    var launchFlag: Int = 0
    lateinit var versionName: String
    lateinit var clientName: String
    /**
     * A separate image-upload callback, not the analytics tracker returned by `getTracker`.
     */
    var uploadHandle: ImageUploader? = null
    var routeParser: RouteHandler? = null

    @JvmField
    val instance = this

    /**
     * 埋点回调 (AppBootstrap.init 传入)
     */
    fun getTracker() = AppBootstrap.uploadHandle


    /**
     * Activity 持有引用
     */
    var currentActivityRef: WeakReference<Activity>? = null
    val currentActivity: Activity?
        get() {
            // Returns null when the activity has been garbage collected or is already destroyed.
            return currentActivityRef?.get()?.takeIf { !it.isDestroyed }
        }

    /**
     * 生命周期监听者
     */
    private val lifecycleListeners = mutableMapOf<LifecycleEvent, MutableSet<(Context) -> Unit>>()
    fun addLifecycleListener(event: LifecycleEvent, callback: (context: Context) -> Unit) {
        // Each call stores a new wrapping lambda, so registering the same callback twice runs it
        // twice. Listeners run in registration order, because `mutableSetOf` keeps insertion
        // order.
        lifecycleListeners.getOrPut(event) { mutableSetOf() }.apply { add { callback(it) } }
    }

    /**
     * 更新栈顶的Activity信息
     */
    private fun updateCurrentActivity(activity: Activity, isDestroy: Boolean) {
        if (isDestroy) {
            // Clears the reference only when the destroyed activity is the one held, so destroying
            // an older activity keeps the newer one current.
            if (currentActivityRef?.get() == activity) {
                currentActivityRef = null
            }
        } else {
            currentActivityRef = WeakReference(activity)
        }
    }

    /**
     * 生命周期信息回调
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        updateCurrentActivity(activity, false)
        lifecycleListeners[LifecycleEvent.CREATE]?.forEach {
            it(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        updateCurrentActivity(activity, true)
        lifecycleListeners[LifecycleEvent.DESTROY]?.forEach {
            it(activity)
        }
    }

    /**
     * Pausing does not change the current activity; only create, resume and destroy do.
     */
    override fun onActivityPaused(activity: Activity) {
        lifecycleListeners[LifecycleEvent.PAUSE]?.forEach {
            it(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        updateCurrentActivity(activity, false)
        lifecycleListeners[LifecycleEvent.RESUME]?.forEach {
            it(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleListeners[LifecycleEvent.START]?.forEach {
            it(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleListeners[LifecycleEvent.STOP]?.forEach {
            it(activity)
        }
    }

    /**
     * Saving instance state has no matching event and does nothing.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
