@file:JvmName("ViewDelegateKt")

package com.zaldanex.allclass.lib_voice_sdk.room.frame

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

inline fun <reified VM : ViewModelX> ViewDelegate<VM>.ofViewModel(factory: ViewModelProvider.Factory = this): Lazy<VM> {
    // The provider is built on first access only; viewStore is the modules' ViewModelStore, and the
    // default factory is this delegate, so its create passes the bundle.
    return lazy { ViewModelProvider(viewStore as ViewModelStore, factory)[VM::class.java] }
}
