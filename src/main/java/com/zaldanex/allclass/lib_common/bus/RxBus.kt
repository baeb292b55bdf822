/*
 * Events posted from any thread go into one serialized subject. Each subscription filters by class
 * and delivers on the main thread. A PublishSubject holds nothing, so events posted before a
 * subscription are not seen.
 */
package com.zaldanex.allclass.lib_common.bus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlin.reflect.KClass

/**
 * 事件总线: post 任意线程, 订阅者在主线程收到所订阅类型的事件.
 */
object RxBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /**
     * RxBus.EventBus.post(..) 与 RxBus.post(..) 是同一个总线.
     */
    val EventBus: RxBus get() = this

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T : Any> subscribe(type: KClass<T>, onNext: (T) -> Unit): Disposable =
        bus.ofType(type.java).observeOn(AndroidSchedulers.mainThread()).subscribe { onNext(it) }

    inline fun <reified T : Any> subscribe(noinline onNext: (T) -> Unit): Disposable = subscribe(T::class, onNext)
}
