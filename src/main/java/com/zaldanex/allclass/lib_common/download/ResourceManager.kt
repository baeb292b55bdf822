/*
 * Keeps an in-memory list of downloadable resource tasks, read at first use from a JSON string
 * stored through VoiceSettings and written back there by cache2File. pullResourceList fetches the
 * server list on the io scheduler and merges it with the entries already held. It then replaces
 * the list on the main thread, saves it and starts a download of its first entry.
 * downloadResource, getResource and getResourceFile look entries up by equality with a probe
 * DownTaskEntity built from the id. Every fetch and download subscription goes into one
 * CompositeDisposable that clean empties.
 */
package com.zaldanex.allclass.lib_common.download

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

object ResourceManager {
    /**
     * clean only clears this container and never disposes it, so fetches and downloads started
     * after clean are still added and run.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * load2Cache may replace this reference, while pullResourceList clears and refills it in
     * place.
     */
    var resourceList: MutableList<DownTaskEntity> = ArrayList()
    /**
     * Set only when a fetch returns a non-empty list, so an empty or failed fetch never starts the
     * 60-second throttle window.
     */
    private var lastUpdateTime: Long = 0

    init {
        // Runs on first access to the object, so the stored list is loaded before any lookup or
        // fetch.
        load2Cache()
    }

    private fun load2Cache() {
        val resourceString = VoiceSettings.getString(AppLifecycleTracker.instance.context, "keyglobalrescache", "")
        // With nothing stored, the list stays the empty ArrayList from its initializer.
        if (!resourceString.isNullOrEmpty()) {
            var tasks: MutableList<DownTaskEntity>? = null
            try {
                tasks = Gson().fromJson(resourceString, object : TypeToken<MutableList<DownTaskEntity>>() {}.type)
            } catch (e: Exception) {
            }
            // A parse failure leaves tasks null, so the list falls back to an empty one instead of
            // keeping a partial result.
            resourceList = tasks ?: ArrayList()
        }
    }

    @JvmStatic
    fun downloadResource(resId: Long, callbackBlock: ((Pair<Boolean, DownTaskEntity>) -> Any)? = null) {
        val downloadTask = DownTaskEntity(ResEntity(resId))
        // The probe carries only the id, so the match depends on how DownTaskEntity defines
        // equality.
        val index = resourceList.indexOf(downloadTask)
        // 没有就直接返回
        if (index < 0) {
            callbackBlock?.invoke(Pair(false, downloadTask))
            return
        }
        val finalTask = resourceList[index]
        // Status is 1 while the download runs and goes back to 0 on both success and error, so
        // callers can see an entry that is in progress.
        finalTask.status = 1
        compositeDisposable.add(
                Downloader.download(finalTask).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { pair -> finalTask.status = 0;callbackBlock?.invoke(pair) },
                        { finalTask.status = 0;callbackBlock?.invoke(Pair(false, finalTask)) })
        )
    }

    @JvmStatic
    fun pullResourceList(force: Boolean = false) {
        // Example: a call 30 000 ms after the last update, without force and with a non-empty
        // list, returns at once. The same call at 61 000 ms, or with force, fetches again.
        if (System.currentTimeMillis() - lastUpdateTime < 60000L && !force && resourceList.isNotEmpty()) {
            return
        }
        compositeDisposable.add(ApiServiceFactory.instance
                .getService(DownloadService::class.java)
                .fetchResourceList()
                .subscribeOn(Schedulers.io())
                .map {
                    val tmpList = ArrayList<DownTaskEntity>()
                    // Null or empty data yields an empty tmpList, which the subscriber ignores,
                    // leaving the current list untouched.
                    it.data?.takeIf { it.isNotEmpty() }?.let {
                        it.forEach {
                            if (it.isValid()) {
                                val downTask = DownTaskEntity.toDownloadTask(it)
                                val index = resourceList.indexOf(downTask)
                                // An entry that isNotUpdated reports unchanged is kept as the
                                // stored object, with whatever local state it carries. Otherwise
                                // the fresh task from the server replaces it.
                                if (index >= 0 && resourceList[index].isNotUpdated(downTask)) {
                                    tmpList.add(resourceList[index])
                                } else {
                                    tmpList.add(downTask)
                                }
                            }
                        }
                    }
                    tmpList
                }
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.isNotEmpty()) {
                                lastUpdateTime = System.currentTimeMillis()
                                resourceList.clear()
                                resourceList.addAll(it)
                                cache2File()
                                // Only the first entry is downloaded here, and its result and
                                // error are both ignored.
                                compositeDisposable.add(Downloader.download(resourceList[0]).subscribe({}, {}))
                            }
                        },
                        { }
                ))
    }

    internal fun cache2File() {
        // An empty list is never written, so the stored cache keeps the previous non-empty list.
        if (resourceList.isNotEmpty()) {
            VoiceSettings.putValue(
                    AppLifecycleTracker.instance.context,
                    "keyglobalrescache",
                    Gson().toJson(resourceList))
        }
    }

    @JvmStatic
    fun getResource(resId: Long): DownTaskEntity? {
        val resEntity = DownTaskEntity(ResEntity(resId))
        val index = resourceList.indexOf(resEntity)
        if (index >= 0) {
            return resourceList[index]
        }
        return null
    }

    @JvmStatic
    fun getResourceFile(resId: Long, down: Boolean = false): String {
        val resEntity = DownTaskEntity(ResEntity(resId))
        val index = resourceList.indexOf(resEntity)
        var filePath = ""
        if (index >= 0) {
            // Returns "" for an unknown id or an entry with no file yet. When down is true, the
            // download starts without a callback, so this call still returns "".
            filePath = resourceList[index].filePath ?: ""
        }
        if (filePath.isEmpty() && down) {
            downloadResource(resId)
        }
        return filePath
    }

    /**
     * Ends the running list fetch and downloads. clear, not dispose: this object outlives the
     * application that releases it (onTerminate), and a disposed container would drop every later
     * fetch at once.
     */
    @JvmStatic
    fun clean() {
        // The list is saved before the subscriptions are cleared, so its latest statuses and paths
        // survive.
        cache2File()
        compositeDisposable.clear()
    }

}
