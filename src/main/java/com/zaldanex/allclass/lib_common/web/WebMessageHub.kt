/*
 * Routes web messages to registered WebBridgeCallback listeners through two serialized RxJava
 * subjects, both created and subscribed in the singleton's init. The send methods push PluginInfo
 * objects into the broadcast stream and JPluginObject batches into the pendant stream. Each stream
 * works off the main thread, copies the listeners that accept the message and wraps each match
 * with the message. It then calls notifyPresenter on the main thread. The listener list is shared
 * by both streams and guarded by synchronizing on the list itself.
 */
package com.zaldanex.allclass.lib_common.web

import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.WebNotifyDataEntity
import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo
import com.zaldanex.allclass.lib_common.web.callback2.JPluginObject
import com.zaldanex.allclass.lib_common.web.presenter.PendantViewWrapper
import com.zaldanex.allclass.lib_common.web.presenter.WebViewWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.json.JSONObject

object WebMessageHub {

    /**
     * Holds both stream subscriptions created in init.
     */
    private val disposables = CompositeDisposable()
    /**
     * The list object is also the lock for every read and write, so copies are taken under it
     * before delivery.
     */
    private var listeners = ArrayList<WebBridgeCallback>()

    /**
     * Stays null until subscribePendantStream runs; the null check there makes setup happen only
     * once.
     */
    private var pendantSubject: Subject<Any>? = null
    private var broadcastSubject: Subject<Any>? = null

    private object PendantPairNotifier : Consumer<PendantViewWrapper> { override fun accept(e: PendantViewWrapper) { e.notifyPresenter() } }

    /**
     * Only sendPluginsToPendant feeds this stream, and it always pushes a JPluginObject, so the
     * cast holds.
     */
    private object PendantMessageCaster : Function<Any, JPluginObject> { override fun apply(t: Any): JPluginObject = t as JPluginObject }

    /**
     * Reached only by errors past retry(), such as one thrown in the flatMap or notifyPresenter
     * stages; it ends the subscription silently.
     */
    private object BroadcastStreamErrorConsumer : Consumer<Throwable> { override fun accept(throwable: Throwable) {} }

    private object PendantStreamErrorConsumer : Consumer<Throwable> { override fun accept(throwable: Throwable) {} }

    private object PendantErrorConsumer : Consumer<Throwable> { override fun accept(throwable: Throwable) {} }

    private object BroadcastErrorConsumer : Consumer<Throwable> { override fun accept(throwable: Throwable) {} }

    private object BroadcastMessageMapper : Function<Any, PluginInfo> {
        override fun apply(t: Any): PluginInfo {
            val info = t as PluginInfo
            // Parsing comes before the "-1" check, so even untyped payloads must be JSON objects;
            // a JSONException here errors the stream, and retry() drops that message.
            val data = JSONObject(info.payload)
            // "-1" marks an untyped message; otherwise the payload's msg_type takes precedence
            if (info.handlerName == "-1") return info
            // For example, handlerName "chat" with payload {"msg_type":"news"} leaves handlerName
            // "news", which is the name listeners are then matched against.
            if (data.has("msg_type")) {
                info.handlerName = data.get("msg_type").toString()
            } else {
                data.put("msg_type", info.handlerName)
            }
            return info
        }
    }

    private object ListenerEventNotifier : Consumer<WebViewWrapper> { override fun accept(e: WebViewWrapper) { e.notifyPresenter() } }

    private object BroadcastListenerFlatMapper : Function<PluginInfo, Observable<WebViewWrapper>> {
        override fun apply(t: PluginInfo): Observable<WebViewWrapper> =
            Observable.fromIterable(t.collectListenersForPayload()).map(ListenerMessagePairer(t))

        private class ListenerMessagePairer(private val info: PluginInfo) : Function<WebBridgeCallback, WebViewWrapper> {
            override fun apply(t: WebBridgeCallback): WebViewWrapper = WebViewWrapper(t, info)
        }
    }

    init {
        subscribeBroadcastStream()
        subscribePendantStream()
    }

    fun addListener(listener: WebBridgeCallback) {
        // indexOf uses equals, so adding a listener twice keeps one entry and it gets each message
        // once.
        synchronized(listeners) { if (listeners.indexOf(listener) < 0) listeners.add(listener) }
    }

    fun removeListener(listener: WebBridgeCallback) { synchronized(listeners) { listeners.remove(listener) } }

    private fun subscribeBroadcastStream() {
        if (broadcastSubject != null) return
        // toSerialized lets onNext be called from any thread without breaking Rx's sequential
        // delivery rule.
        broadcastSubject = PublishSubject.create<Any>().toSerialized()
        val disposableObserver = broadcastSubject!!
                .observeOn(Schedulers.io())
                .map(BroadcastMessageMapper)
                .doOnError(BroadcastErrorConsumer)
                .retry()
                .flatMap(BroadcastListenerFlatMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ListenerEventNotifier, BroadcastStreamErrorConsumer)
        disposables.add(disposableObserver)
    }

    fun sendPluginsToPendant(plugins: MutableList<PluginEntity>, pendantId: Int) {
        // Empty batches are dropped before reaching any listener.
        if (plugins.isEmpty()) return
        pendantSubject?.onNext(JPluginObject(pendantId, plugins))
    }

    fun sendNotify(notifyData: WebNotifyDataEntity<Any>) {
        broadcastSubject?.onNext(PluginInfo().apply {
            val gson = Gson()
            var json = gson.toJson(notifyData)
            // Guards against Gson returning null by serializing an empty object instead.
            if (json == null) json = gson.toJson(Any())
            payload = json
            // The message's msg_type is the routing name, which BroadcastMessageMapper may still
            // replace from the payload.
            handlerName = notifyData.msg_type
        })
    }

    /**
     * The "-1" handler name marks the message as untyped, so the mapper leaves its routing name as
     * is.
     */
    fun sendMessage(payload: String) { sendTypedMessage(payload, "-1") }

    fun sendTypedMessage(payload: String, handlerName: String) {
        // Empty payloads or handler names are ignored, not sent.
        if (payload.isEmpty() || handlerName.isEmpty()) return
        broadcastSubject?.onNext(PluginInfo().also {
            it.payload = payload
            it.handlerName = handlerName
        })
    }

    private fun PluginInfo.collectListenersForPayload(): MutableList<WebBridgeCallback> {
        val collected = mutableListOf<WebBridgeCallback>()
        // Copies matches under the lock so add or remove during delivery can't change the list
        // being iterated, and the lock isn't held across notifyPresenter.
        synchronized(listeners) { listeners.forEach { if (it.isValidUrl(this.handlerName)) collected.add(it) } }
        return collected
    }

    private val JPluginObject.collectListenersForType: MutableList<WebBridgeCallback>
        get() {
            val collected = mutableListOf<WebBridgeCallback>()
            // Same snapshot pattern, but matching uses isValidCode on the message's fromType.
            synchronized(listeners) { listeners.forEach { if (it.isValidCode(fromType)) collected.add(it) } }
            return collected
        }

    private object PendantListenerFlatMapper : Function<JPluginObject, Observable<PendantViewWrapper>> {
        override fun apply(t: JPluginObject): Observable<PendantViewWrapper> =
            Observable.fromIterable(t.collectListenersForType).map(PendantListenerPairer(t))

        private class PendantListenerPairer(private val pluginObject: JPluginObject) : Function<WebBridgeCallback, PendantViewWrapper> {
            override fun apply(t: WebBridgeCallback): PendantViewWrapper = PendantViewWrapper(t, pluginObject)
        }
    }

    private fun subscribePendantStream() {
        if (pendantSubject != null) return
        pendantSubject = PublishSubject.create<Any>().toSerialized()
        val disposableObserver = pendantSubject!!
                .observeOn(Schedulers.io())
                .map(PendantMessageCaster)
                .doOnError(PendantErrorConsumer)
                .retry()
                .flatMap(PendantListenerFlatMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PendantPairNotifier, PendantStreamErrorConsumer)
        disposables.add(disposableObserver)
    }
}
