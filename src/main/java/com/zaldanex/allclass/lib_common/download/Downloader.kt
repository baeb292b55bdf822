/*
 * Makes sure a resource's file exists under the app's resource directory with a CRC matching its
 * ResEntity, and reports the outcome as a (success, task) pair. A verified existing file is reused
 * without any network access. Otherwise the file is streamed on the IO scheduler, written to a
 * temp file, renamed into place and checked.
 */
package com.zaldanex.allclass.lib_common.download

import android.util.Log
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory
import com.zaldanex.allclass.lib_common.misc.copyStreamToFile
import com.zaldanex.allclass.lib_common.misc.RetryPolicy
import com.zaldanex.allclass.lib_utils.FileUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

object Downloader {

    /**
     * Also accepts the local CRC with one extra leading zero, so expected "7f3a" matches both
     * "7f3a" and "07f3a".
     */
    @JvmStatic
    fun isCRCMatch(resEntity: ResEntity, fileCRC: String): Boolean {
        return fileCRC == resEntity.crc || fileCRC == "0" + resEntity.crc
    }

    /**
     * On a match it records the final file's path and name on the task. A file whose CRC differs
     * is deleted, so the next download starts over.
     */
    @JvmStatic
    private fun isResourceReady(downTaskEntity: DownTaskEntity): Boolean {
        val localFile = File(FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "resource"), downTaskEntity.res.getLocalFileName())
        if (!localFile.exists()) {
            return false
        } else {
            val fileCRC = FileUtils.fileCrc32(localFile)
            if (isCRCMatch(downTaskEntity.res, fileCRC)) {
                downTaskEntity.filePath = localFile.absolutePath
                downTaskEntity.fileName = localFile.name
                return true
            } else {
                FileUtils.deleteQuietly(localFile)
                return false
            }
        }
    }

    fun download(entity: DownTaskEntity): Single<Pair<Boolean, DownTaskEntity>> {
        if (isResourceReady(entity)) {
            Log.d("ResourceManager", "res:${entity.res.name} isExist")
            return Single.just(Pair(true, entity))
        }
        // An unwritable directory is reported as failure straight away, and no request is made.
        if (!FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "resource").canWrite()) {
            Log.d("ResourceManager", "res:${entity.res.name} cannot write")
            return Single.just(Pair(false, entity))
        }
        val apiService = ApiServiceFactory.instance.getService(DownloadService::class.java)
        // Any error in the chain, including a CRC mismatch, is retried per RetryPolicy.fixedDelay.
        // Once that gives up, the error becomes (false, entity), so subscribers never receive
        // onError.
        return apiService.downloadFile(entity.res.url)
                .subscribeOn(Schedulers.io())
                .map {
                    val localTmp = File(FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "resource"), entity.res.getLocalFileName() + ".temp")
                    Log.d("ResourceManager", "write LocalTmp File:${localTmp.absolutePath}")
                    // Stale temp data from an earlier attempt is removed before the new body is
                    // copied.
                    if (localTmp.exists()) {
                        localTmp.delete()
                    }
                    localTmp.copyStreamToFile(it.byteStream())
                    val localFile = File(FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "resource"), entity.res.getLocalFileName())
                    localTmp.renameTo(localFile)
                    val fileCRC = FileUtils.fileCrc32(localFile)
                    // Throwing here, after the bad file is deleted, is what makes retryWhen
                    // download it again.
                    if (!isCRCMatch(entity.res, fileCRC)) {
                        FileUtils.deleteQuietly(localFile)
                        throw Throwable("crc not match. file = ${localFile.name}, API_CRC = ${entity.res.crc}, LOCAL_CRC = ${fileCRC}")
                    }
                    entity.filePath = localFile.absolutePath
                    entity.fileName = localFile.name
                    Log.d("ResourceManager", "downsuccess, name:${entity.res.name},file:${localFile.absolutePath}")
                    entity
                }
                .retryWhen(RetryPolicy.fixedDelay())
                .map { Pair(true, it) }
                .onErrorReturn { Pair(false, entity) }

    }
}
