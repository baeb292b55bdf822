/*
 * Gives AppLifecycleTracker a second name, so code using either name refers to one type.
 */
package com.zaldanex.allclass.lib_common.core

import com.zaldanex.allclass.lib_common.AppLifecycleTracker

typealias ServiceRegistry = AppLifecycleTracker
