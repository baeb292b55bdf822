/*
 * Computes MD5 digests of strings and files as text. md5Hex and md5Short build on md5Bytes, which
 * hashes the string's bytes. fileMd5 streams a file through its own digest and formats the result
 * with BigInteger in any radix.
 */
package com.zaldanex.allclass.lib_utils

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Utils {

    /**
     * A null key yields null, which md5Hex turns into an empty string. toByteArray encodes the
     * string as UTF-8.
     */
    private fun md5Bytes(key: String?): ByteArray? {
        var cacheKey: ByteArray? = null
        key?.let {
            try {
                val mDigest = MessageDigest.getInstance("MD5")
                mDigest.update(it.toByteArray())
                cacheKey = mDigest.digest()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        return cacheKey
    }

    /**
     * 16位短MD5码
     */
    fun md5Short(key: String?): String {
        // Takes the middle 16 of the 32 hex characters, indices 8 through 23.
        return md5Hex(key).substring(8, 24)
    }

    /**
     * 32位MD5码，返回小写
     */
    fun md5Hex(key: String?): String {
        val sb = StringBuilder()
        md5Bytes(key).let {
            if (it == null) {
                return ""
            } else {
                for (b in it) {
                    //将字节转换成为无符号的16进制
                    val v = b.toInt() and 0xFF
                    // Example: byte -1 becomes 255 and prints ff; byte 10 prints a, so a 0 is
                    // prepended to give 0a, keeping each byte two characters wide.
                    if (v < 16) {
                        sb.append("0")
                    }
                    sb.append(java.lang.Long.toString(v.toLong(), 16))
                }
                return sb.toString()
            }
        }
    }

    /**
     * 生成文件的md5校验值
     */
    fun fileMd5(checkFile: File, radix: Int = 16): String? {
        var digest: MessageDigest? = null
        var inputStream: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int = 0
        // A directory or a missing path returns null without reading. A read failure closes the
        // stream and also returns null.
        if (checkFile.isFile) {
            try {
                digest = MessageDigest.getInstance("MD5")
                inputStream = FileInputStream(checkFile)
                while (true) {
                    len = inputStream.read(buffer, 0, 1024)
                    if (len != -1) {
                        digest!!.update(buffer, 0, len)
                    } else {
                        break
                    }
                }
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                try { inputStream?.close() } catch (ignored: Exception) { }
                return null
            }
            // BigInteger(1, ...) reads the digest as positive. toString(radix) drops leading
            // zeros, so they are put back up to the width of a 128-bit value: 32 in hex, as md5Hex.
            val bigInt = BigInteger(1, digest!!.digest())

            // For radix 10 the width is 39 digits, the length of 2^128 - 1.
            return bigInt.toString(radix).padStart(BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE).toString(radix).length, '0')
        } else {
            return null
        }
    }
}
