/*
 * Chat mention of a user placed by start and length; equality checks only userId, so nickname and
 * position are ignored.
 */
package com.zaldanex.allclass.lib_common.beans

data class ChatAtInfo(val userId: String, val nickname: String) {
    var start = 0
    var length = 0
    /**
     * For a start of 3 and a length of 5, end is 8.
     */
    val end get() = (start + length)
    override fun equals(other: Any?): Boolean {
        val bean = other as? ChatAtInfo
        if (bean != null) {
            return bean.userId == this.userId
        }
        return super.equals(other)
    }

    // equals compares only userId, so the hash must too
    override fun hashCode(): Int = userId.hashCode()
}
