/*
 * Pairs a name with its sort letters, both empty by default.
 */
package com.belraren.xcy.usercenter.beans

class SortModel {
    var name: String = ""

    var sortLetters: String = "" //显示数据拼音的首字母

}
