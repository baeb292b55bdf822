/*
 * Keeps a newly added observer from receiving the value already held: UnPeekLiveData gives each
 * observer a flag that blocks the value LiveData replays on observe, and setValue opens every flag
 * before dispatching. The current field keeps the last value given, null included, and getValue
 * checks it.
 */
package com.zaldanex.allclass.lib_common.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class ObservableValue<T> {
    private val liveData: UnPeekLiveData<T> =
        UnPeekLiveData<T>()
    private var current: T? = null

    /**
     * getValue/setValue as a property, for callers that read and set it as `value`.
     */
    var value: T?
        @JvmName("value") get() = getValue()
        @JvmName("value") set(value) = setValue(value)

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        liveData.observeUnpeeked(owner, observer)
    }

    fun setValue(value: T?) {
        this.current = value
        if (value != null) {
            liveData.setValue(value)
        }

    }

    fun postValue(value: T?) {
        this.current = value
        if (value != null) {
            liveData.postValue(value)
        }
    }

    /**
     * Returns null if the last value given was null, even though the LiveData still holds the
     * earlier one; e.g. setValue("a") then setValue(null) reads back null.
     */
    fun getValue(): T? {
        return if(current!=null && liveData.value!=null){
            liveData.value
        }else{
            null
        }
    }

    class UnPeekLiveData<T> : MutableLiveData<T>() {
        private val observerFlags = LinkedHashMap<Observer<in T>, Boolean>()
        private val wrappers = HashMap<Observer<in T>, Observer<in T>>()

        /**
         * A new observer's flag starts false, so the value LiveData hands the wrapper on
         * registration is dropped until the next setValue.
         */
        fun observeUnpeeked(owner: LifecycleOwner, observer: Observer<in T>) {
            observerFlags[observer] = false
            val wrapper = Observer<T> { t ->
                if (observerFlags[observer] == true) {
                    observer.onChanged(t)
                }
            }
            wrappers[wrapper] = observer
            super.observe(
                owner,
                wrapper
            )
        }

        /**
         * postValue also ends here, because LiveData delivers a posted value on the main thread
         * through setValue.
         */
        override fun setValue(value: T?) {
            for (entry in observerFlags.entries) {
                observerFlags[entry.key] = true
            }
            super.setValue(value)
        }

        override fun removeObserver(observer: Observer<in T>) {
            super.removeObserver(observer)
            val remove = mutableListOf<Observer<in T>>()
            for (entry in observerFlags.entries) {
                if (entry.key == observer) {
                    remove.add(observer)
                }
            }
            for (t in remove) {
                observerFlags.remove(t)
            }
            // LiveData removes the wrapper when the owner is destroyed; this lookup finds the
            // original observer and drops its flag as well.
            wrappers.remove(observer)?.let { observerFlags.remove(it) }
        }
    }
}
