/*
 * Small file helpers for creating directories, choosing an app files directory, checksumming a
 * file, making time-stamped names, and deleting or media-scanning files. getAppFilesDir relies on
 * ensureDirectory and the storage permission check, and generateFileName relies on formatDate.
 * Several helpers swallow their errors, so callers get no signal on failure.
 */
package com.zaldanex.allclass.lib_utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.CheckedInputStream

object FileUtils {

    private fun hasStoragePermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Creates any missing parent directories too. The path is returned unchanged even when
     * creation fails, and null passes through.
     */
    fun ensureDirectory(path: String?): String? {
        if (path != null) {
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
        return path
    }

    fun ensureDirectory(dir: File?): File? {
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
        return dir
    }

    fun getAppFilesDir(context: Context,
                       subDir: String,
                       useExternal: Boolean = true): File {
        var appFiles: File? = null
        // Falls back in order: the external files dir if requested, mounted and write permission
        // is granted; else the internal files dir; else a path built from the package name.
        if (useExternal &&
                Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            if (hasStoragePermission(context)) {
                appFiles = context.getExternalFilesDir(null)
            }
        }
        if (appFiles == null) {
            appFiles = context.filesDir
            if (appFiles == null) {
                appFiles = File("/data/data/${context.packageName}/files/")
            }
        }
        var appFilesPath = appFiles.absolutePath
        if (!appFilesPath.endsWith("/")) {
            appFilesPath += "/"
        }
        // Example: base /data/user/0/pkg/files and subDir logs give /data/user/0/pkg/files/logs/,
        // created if missing. An empty subDir returns the base with a trailing slash.
        return File(ensureDirectory(if (!TextUtils.isEmpty(subDir)) "$appFilesPath$subDir/" else appFilesPath))
    }

    fun fileCrc32(file: File): String {
        try {
            val `is` = FileInputStream(file)
            val crc = CRC32()
            val buf = ByteArray(64 * 1024)
            val cis = CheckedInputStream(`is`, crc)
            cis.use {
                // The loop only drains the stream, because CheckedInputStream updates crc on each
                // read.
                while (cis.read(buf) != -1) {

                }
            }
            // %08X pads to eight hex digits, so a CRC of 0x1A2B becomes 00001a2b. An IOException
            // yields an empty string.
            return String.format("%08X", crc.value).toLowerCase()
        } catch (e: IOException) {
            return ""
        }
    }

    fun generateFileName(postfix: String): String {
        // The pattern gives 15 digits down to the millisecond, so two calls in the same
        // millisecond with the same postfix produce the same name.
        return formatDate(System.currentTimeMillis(), "yyMMddHHmmssSSS") + postfix
    }

    fun formatDate(time: Long, pattern: String?): String {
        val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        return dateFormat.format(Date(time))
    }

    fun deleteQuietly(file: File) {
        try {
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
        }
    }

    fun scanFile(context: Context, file: File) {
        try {
            val uri = Uri.fromFile(file)
            // Asks the media scanner to index the file; any exception is ignored.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            context.sendBroadcast(intent)
        } catch (ex: Exception) {
        }
    }
}
