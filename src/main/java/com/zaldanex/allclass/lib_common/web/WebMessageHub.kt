package com.zaldanex.allclass.lib_common.web

import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.WebNotifyDataEntity
import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo
import com.zaldanex.allclass.lib_common.web.callback2.JPluginObject
import com.zaldanex.allclass.lib_common.web.presenter.PendantViewWrapper
import com.zaldanex.allclass.lib_common.web.presenter.WebViewWrapper
import io.reactivex.r0.b_2
import io.reactivex.t0.g_2
import io.reactivex.t0.o
import io.reactivex.z
import io.reactivex.z0.e_2
import io.reactivex.z0.i_2
import org.json.JSONObject

object WebMessageHub {

    private val disposables = b_2()
    private var listeners = ArrayList<WebBridgeCallback>()

    private var pendantSubject: i_2<Any>? = null
    private var broadcastSubject: i_2<Any>? = null

    private object PendantPairNotifier : g_2<PendantViewWrapper> { override fun accept(e: PendantViewWrapper) { e.notifyPresenter() } }

    /**
     * Only sendPluginsToPendant feeds this stream, and it always pushes a JPluginObject, so the
     * cast holds.
     */
    private object PendantMessageCaster : o<Any, JPluginObject> { override fun apply(t: Any): JPluginObject = t as JPluginObject }

    private object BroadcastStreamErrorConsumer : g_2<Throwable> { override fun accept(throwable: Throwable) {} }

    private object PendantStreamErrorConsumer : g_2<Throwable> { override fun accept(throwable: Throwable) {} }

    private object PendantErrorConsumer : g_2<Throwable> { override fun accept(throwable: Throwable) {} }

    private object BroadcastErrorConsumer : g_2<Throwable> { override fun accept(throwable: Throwable) {} }

    private object BroadcastMessageMapper : o<Any, PluginInfo> {
        override fun apply(t: Any): PluginInfo {
            val info = t as PluginInfo
            // The payload is parsed before the "-1" check, so a payload that isn't a JSON object
            // throws here even for an untyped message.
            val data = JSONObject(info.payload)
            // "-1" marks an untyped message; otherwise the payload's msg_type takes precedence
            if (info.handlerName == "-1") return info
            if (data.has("msg_type")) {
                info.handlerName = data.get("msg_type").toString()
            } else {
                data.put("msg_type", info.handlerName)
            }
            return info
        }
    }

    private object ListenerEventNotifier : g_2<WebViewWrapper> { override fun accept(e: WebViewWrapper) { e.notifyPresenter() } }

    private object BroadcastListenerFlatMapper : o<PluginInfo, z<WebViewWrapper>> {
        override fun apply(t: PluginInfo): z<WebViewWrapper> =
            z.f(t.collectListenersForPayload()).v(ListenerMessagePairer(t))

        private class ListenerMessagePairer(private val info: PluginInfo) : o<WebBridgeCallback, WebViewWrapper> {
            override fun apply(t: WebBridgeCallback): WebViewWrapper = WebViewWrapper(t, info)
        }
    }

    init {
        subscribeBroadcastStream()
        subscribePendantStream()
    }

    fun addListener(listener: WebBridgeCallback) {
        // Listeners are compared by equals, so registering the same callback twice has no effect
        // and it is notified once per message.
        if (listeners.indexOf(listener) < 0) listeners.add(listener)
    }

    fun removeListener(listener: WebBridgeCallback) { listeners.remove(listener) }

    private fun subscribeBroadcastStream() {
        // The guard keeps init from building a second subscription on the same subject.
        if (broadcastSubject != null) return
        broadcastSubject = e_2.T<Any>().S()
        val disposableObserver = broadcastSubject!!
                .a(io.reactivex.y0.b_2.b())
                .v(BroadcastMessageMapper)
                .e(BroadcastErrorConsumer)
                .y()
                .p(BroadcastListenerFlatMapper)
                .a(io.reactivex.q0.d.a_2.a())
                .b(ListenerEventNotifier, BroadcastStreamErrorConsumer)
        disposables.b(disposableObserver)
    }

    fun sendPluginsToPendant(plugins: MutableList<PluginEntity>, pendantId: Int) {
        // An empty plugin list is never forwarded to pendant listeners.
        if (plugins.isEmpty()) return
        pendantSubject?.onNext(JPluginObject(pendantId, plugins))
    }

    fun sendNotify(notifyData: WebNotifyDataEntity<Any>) {
        broadcastSubject?.onNext(PluginInfo().apply {
            val gson = Gson()
            var json = gson.toJson(notifyData)
            // The fallback keeps payload non-null when serialization yields null.
            if (json == null) json = gson.toJson(Any())
            payload = json
            // The mapper may replace this with a msg_type field found in the serialized payload.
            handlerName = notifyData.msg_type
        })
    }

    /**
     * "-1" tells the mapper to keep the handler name instead of taking msg_type from the payload.
     */
    fun sendMessage(payload: String) { sendTypedMessage(payload, "-1") }

    fun sendTypedMessage(payload: String, handlerName: String) {
        // A message with an empty payload or handler name is dropped before it reaches the stream.
        if (payload.isEmpty() || handlerName.isEmpty()) return
        broadcastSubject?.onNext(PluginInfo().also {
            it.payload = payload
            it.handlerName = handlerName
        })
    }

    private fun PluginInfo.collectListenersForPayload(): MutableList<WebBridgeCallback> {
        // Matches are copied into a new list, so pairing never iterates the live listener list.
        val collected = mutableListOf<WebBridgeCallback>()
        // This runs after the mapper, so handlerName may already be the payload's msg_type.
        listeners.forEach { if (it.isValidUrl(this.handlerName)) collected.add(it) }
        return collected
    }

    private val JPluginObject.collectListenersForType: MutableList<WebBridgeCallback>
        get() {
            val collected = mutableListOf<WebBridgeCallback>()
            // Pendant messages are routed by type code rather than by handler name.
            listeners.forEach { if (it.isValidCode(fromType)) collected.add(it) }
            return collected
        }

    private object PendantListenerFlatMapper : o<JPluginObject, z<PendantViewWrapper>> {
        override fun apply(t: JPluginObject): z<PendantViewWrapper> =
            z.f(t.collectListenersForType).v(PendantListenerPairer(t))

        private class PendantListenerPairer(private val pluginObject: JPluginObject) : o<WebBridgeCallback, PendantViewWrapper> {
            override fun apply(t: WebBridgeCallback): PendantViewWrapper = PendantViewWrapper(t, pluginObject)
        }
    }

    private fun subscribePendantStream() {
        if (pendantSubject != null) return
        pendantSubject = e_2.T<Any>().S()
        val disposableObserver = pendantSubject!!
                .a(io.reactivex.y0.b_2.b())
                .v(PendantMessageCaster)
                .e(PendantErrorConsumer)
                .y()
                .p(PendantListenerFlatMapper)
                .a(io.reactivex.q0.d.a_2.a())
                .b(PendantPairNotifier, PendantStreamErrorConsumer)
        disposables.b(disposableObserver)
    }
}
