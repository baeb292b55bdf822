/*
 * read calls itself for every array element and object member, so nesting depth follows the
 * document. A token that cannot start a value ends in IllegalStateException.
 */
package com.zaldanex.allclass.lib_common.net

import com.google.gson.TypeAdapter
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads any JSON into lists, LinkedTreeMap objects (key order kept), strings, booleans, null and
 * Int/Long/BigInteger/Double numbers, rather than turning every number into Double.
 */
class ObjectTypeAdapter : TypeAdapter<Any?>() {
    override fun write(out: JsonWriter?, value: Any?) {

    }

    override fun read(reader: JsonReader): Any? {
        when (reader.peek() ?: throw IllegalStateException()) {
            JsonToken.BEGIN_ARRAY -> {
                val list = ArrayList<Any?>()
                reader.beginArray()
                while (reader.hasNext()) {
                    list.add(read(reader))
                }
                reader.endArray()
                return list
            }
            JsonToken.BEGIN_OBJECT -> {
                val map = LinkedTreeMap<String, Any?>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // A repeated key keeps the last value read for it.
                    map[name] = read(reader)
                }
                reader.endObject()
                return map
            }
            // NAME, END_ARRAY, END_OBJECT and END_DOCUMENT cannot begin a value, so their empty
            // branches fall through to the throw at the end.
            JsonToken.NAME -> {
            }
            JsonToken.STRING -> return reader.nextString()
            JsonToken.NUMBER -> {
                /**
                 * 改写数字的处理逻辑，将数字值分为整型与浮点型。
                 */
                val number = reader.nextString()
                // nextString returns the literal text of the number, so the type is chosen from
                // its spelling: "1.0" and "1e3" become Double even though their values are whole.
                return if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    // A value too large for Double, such as "1e999", becomes Infinity rather than
                    // failing.
                    number.toDouble()
                } else {
                    // "42" becomes Int. "3000000000" is above 2147483647, so it stays Long. Digits
                    // beyond the Long range become BigInteger.
                    val longValue = number.toLongOrNull()
                    if (longValue == null) {
                        number.toBigInteger()
                    } else if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                        // The text is parsed again here; the range check above keeps it within
                        // Int.
                        number.toInt()
                    } else {
                        number.toLong()
                    }
                }
            }
            JsonToken.BOOLEAN -> return reader.nextBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                return null
            }
            JsonToken.END_ARRAY -> {
            }
            JsonToken.END_OBJECT -> {
            }
            JsonToken.END_DOCUMENT -> {
            }
        }
        throw IllegalStateException()
    }

}
