package com.belraren.xcy.usercenter.pinyin

import java.util.concurrent.ConcurrentHashMap

/**
 * The whole pinyin of a city name, for the search by pinyin; names once converted are kept, since
 * every key stroke filters the list again.
 */
class CityPinyinHelper private constructor() {

    private val converter = PinyinConverter()
    private val pinyins = ConcurrentHashMap<String, String>()

    fun getPinyin(name: String): String {
        return pinyins.getOrPut(name) { converter.convert(name) }
    }

    companion object {
        private val instance = CityPinyinHelper()

        fun getInstance(): CityPinyinHelper = instance
    }
}
