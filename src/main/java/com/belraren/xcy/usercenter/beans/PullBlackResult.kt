/*
 * Pairs a pfid with an Int action code; as a data class it compares by value.
 */
package com.belraren.xcy.usercenter.beans

data class PullBlackResult(var pfid: String, var action: Int)
