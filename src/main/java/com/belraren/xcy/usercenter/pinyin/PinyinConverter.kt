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
            val readings = try {
                PinyinHelper.toHanyuPinyinStringArray(char, format)
            } catch (e: BadHanyuPinyinOutputFormatCombination) {
                null
            }
            builder.append(readings?.firstOrNull() ?: char.toString())
        }
        return builder.toString()
    }
}
