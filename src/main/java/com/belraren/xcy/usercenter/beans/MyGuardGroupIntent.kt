package com.belraren.xcy.usercenter.beans

/**
 * The guard group page's route param: type is the tab it opens on (0 joined, 1 members).
 */
class MyGuardGroupIntent {
    var type: Int = 0
}
