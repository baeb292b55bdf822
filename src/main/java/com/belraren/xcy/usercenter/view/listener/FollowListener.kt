package com.belraren.xcy.usercenter.view.listener

/**
 * The follow / blacklist button of a user row: action is the follow status to set (1 follow,
 * 2 unfollow) or, on the blacklist, 1 block and 0 unblock.
 */
interface FollowListener {
    fun follow(pfid: String, action: Int)
}
