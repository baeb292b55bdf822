package com.zaldanex.allclass.lib_common

/** 生命周期事件 */
enum class LifecycleEvent {
    /**
     * Each value is fired from the matching Activity callback in AppLifecycleTracker.
     */
    CREATE, // 创建
    START, // 可视
    RESUME, // 可交互
    PAUSE, // 暂停
    STOP, // 不可视
    DESTROY, // 销毁
}
