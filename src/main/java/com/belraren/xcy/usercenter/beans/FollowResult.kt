package com.belraren.xcy.usercenter.beans

/**
 * This is a data class, so two results are equal when both pfid and action match.
 */
data class FollowResult(
    var pfid: String,//用户id
    var action: Int,//0没有操作  1表示点击了关注 2，表示点击取消关注
)
