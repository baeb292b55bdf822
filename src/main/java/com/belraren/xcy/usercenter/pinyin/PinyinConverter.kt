package com.belraren.xcy.usercenter.pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

/**
 * Hanyu pinyin of a text, lower case without tones: each Chinese character becomes its first
 * reading (重 gives "zhong", so the callers pin the names read otherwise), other characters stay.
 */
class PinyinConverter {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    fun convert(text: String?): String {
        val builder = StringBuilder()
        text?.forEach { char ->
            builder.append(readings(char).first())
        }
        return builder.toString()
    }

    /**
     * Whether query is a prefix of the text's pinyin under any reading of its characters: "chengdu"
     * finds 成都 (都 reads dou or du), "chongqing" 重庆.
     */
    fun startsWith(text: String, query: String): Boolean {
        if (query.isEmpty()) return true
        if (text.isEmpty()) return false
        return readings(text[0]).any { reading ->
            if (query.length <= reading.length) reading.startsWith(query)
            else query.startsWith(reading) && startsWith(text.substring(1), query.substring(reading.length))
        }
    }

    private fun readings(char: Char): List<String> {
        val readings = try {
            PinyinHelper.toHanyuPinyinStringArray(char, format)
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            null
        }
        return readings?.distinct()?.takeIf { it.isNotEmpty() } ?: listOf(char.toString())
    }
}
