/*
 * Mutable income record with a time stamp, several string fields, and integer bonus and currency
 * values.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

class IncomeRecordEntity {
    var time: Long = 0
    var nickname: String = ""
    var gname: String = ""
    var gnum: String = ""
    var money: String = ""
    var avatar_bonus: Int = 0
    var avatar_words: String = ""
    var currency: Int = 0
}
