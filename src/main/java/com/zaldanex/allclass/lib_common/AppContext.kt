package com.zaldanex.allclass.lib_common

/**
 * The app-wide holders, under the names their callers use: one object each.
 */
typealias AppContext = AppLifecycleTracker
typealias AppController = AppLifecycleTracker
typealias AppModule = AppLifecycleTracker
typealias AppServices = AppLifecycleTracker
