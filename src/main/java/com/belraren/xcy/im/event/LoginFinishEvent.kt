package com.belraren.xcy.im.event

/**
 * RxBus event: a login has finished and the main page is opened.
 */
data class LoginFinishEvent(val isLoggedIn: Boolean)
