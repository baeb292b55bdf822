/*
 * Passes a draw result only when its size fits the requested count: one item for a single draw,
 * ten for a count of 2.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList
import io.reactivex.functions.Predicate

/**
 * 抽盲盒结果 筛选条件
 */
class DrawCountPredicate(private val count: Int) : Predicate<LuckDrawList> {


    override fun test(t: LuckDrawList): Boolean {
        val size = t.list?.size
        // For example, count 2 with 1 item fails. A null list gives a null size and fails for both
        // counts.
        return (count == 1 && size == 1) || (count == 2 && size == 10)
    }
}
