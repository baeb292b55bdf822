/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * its external cache directory too. getCacheSize sums file lengths by walking both trees and turns
 * the total into a readable string. clearCache deletes both trees, each including its root
 * directory.
 */
package com.zaldanex.allclass.lib_utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

object CacheManager {
    /**
     * 获取缓存
     */
    fun getCacheSize(context: Context): String? {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return formatSize(cacheSize.toDouble())
    }

    /**
     * 清除缓存
     */
    fun clearCache(context: Context) {
        deleteRecursively(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteRecursively(context.externalCacheDir)
        }
    }

    /**
     * 循环取得文件夹大小
     */
    private fun getFolderSize(file: File?): Long {
        // Adds file lengths depth-first. A null or unlistable directory contributes 0, and an
        // exception keeps the sum reached so far.
        var size: Long = 0
        try {
            val fileList: Array<File>? = file?.listFiles()
            fileList?.let {
                for (fileItem in it) {
                    if (fileItem.isDirectory) {
                        size += getFolderSize(fileItem)
                    } else {
                        size += fileItem.length()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 格式化单位
     */
    private fun formatSize(size: Double): String? {
        val kiloByte = size / 1024
        // Anything under 1024 bytes, including an empty cache, shows as 0KB.
        if (kiloByte < 1) {
            return "0KB"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            // Example: 1536 bytes gives 1.5 kilobytes, shown as "1.50KB"; 1572864 bytes reaches
            // the next branch and shows as "1.50M".
            return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        }

        return BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"

    }

    /**
     * 循环删除文件夹
     */
    private fun deleteRecursively(file: File?): Boolean {
        // Children are deleted before their directory because a directory must be empty for delete
        // to succeed. The first failure stops the walk and returns false, leaving the remaining
        // files in place.
        if (file != null && file.isDirectory) {
            val children = file.list()
            for (child in children) {
                val success = deleteRecursively(File(file, child))
                if (!success) {
                    return false
                }
            }
        }

        return if (file != null) {
            file.delete()
        } else {
            false
        }
    }
}
