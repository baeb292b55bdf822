package com.belraren.xcy.usercenter.pinyin

import com.belraren.xcy.usercenter.beans.SortModel

class SortModelComparator : Comparator<SortModel> {
    /**
     * Entries tagged "@" sort before all others; entries tagged "#" sort after all others; equal
     * tags compare equal.
     */
    override fun compare(lhs: SortModel, rhs: SortModel): Int {
        return when {
            lhs.sortLetters == rhs.sortLetters -> 0
            "@" == lhs.sortLetters || "#" == rhs.sortLetters -> -1
            "#" == lhs.sortLetters || "@" == rhs.sortLetters -> 1
            else -> lhs.sortLetters.compareTo(rhs.sortLetters)
        }
    }
}
