package com.zaldanex.allclass.lib_voice_sdk.room.frame.impl

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewDelegate
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelX
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewStore
import kotlin.reflect.KClass

/**
 * The store is the ViewModelStore of the modules' ViewModels, so they are shared between the
 * modules and cleared when the fragment is destroyed.
 */
class ViewStoreImpl(override val fragment: Fragment) : ViewModelStore(), ViewStore {
    private val bundle: RoomFrame = RoomFrame.create()
    private val delegates = LinkedHashMap<KClass<*>, ViewDelegate<out ViewModelX>>()

    /**
     * True between start and the room's end (notifyUpdate) or close.
     */
    private var started = false

    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                onDestroy()
            }
        })
    }

    override val args: RoomFrame
        get() = bundle

    override fun getBundle(): RoomFrame {
        return bundle
    }

    override fun enterRoom(frame: RoomFrame): ViewStore {
        // A running room is left first, while its data is still in the frame.
        if (started) {
            leaveRoom()
        }
        this.bundle.restore(frame)
        delegates.values.forEach {
            if (it.isBound) {
                it.enter()
            }
        }
        return this
    }

    override fun start() {
        started = true
        delegates.values.forEach {
            if (it.isBound) {
                it.attach()
            }
        }
    }

    // Delegates are built reflectively through their (ViewModelStoreHolder) constructor
    override fun <T : ViewDelegate<out ViewModelX>> registerModule(clazz: KClass<T>): T {
        // Each delegate class needs a public constructor taking exactly one ViewModelStoreHolder;
        // otherwise getConstructor throws NoSuchMethodException.
        val constructor = clazz.java.getConstructor(ViewModelStoreHolder::class.java)
        val delegate = constructor.newInstance(this)
        // Creating the same class again replaces the stored delegate, but the earlier one stays
        // registered as a lifecycle observer.
        delegates[clazz] = delegate
        fragment.lifecycle.addObserver(delegate)
        return delegate
    }

    override fun <T : ViewDelegate<out ViewModelX>> getModule(clazz: KClass<T>): T {
        // Lookup is by the exact class passed to registerModule.
        @Suppress("UNCHECKED_CAST")
        return delegates[clazz] as T
    }

    override fun bindView(rootView: View): ViewStore {
        // Delegates are bound in registration order, because LinkedHashMap keeps insertion order.
        delegates.values.forEach {
            it.bind(rootView)
        }
        // A room started before the view was created is entered now.
        if (started) {
            delegates.values.forEach {
                it.attach()
            }
        }
        return this
    }

    override fun resume(): ViewStore {
        delegates.values.forEach {
            if (it.isBound) {
                it.show()
            }
        }
        return this
    }

    override fun notifyUpdate() {
        leaveRoom()
    }

    override fun close(): ViewStore {
        leaveRoom()
        return this
    }

    override fun onDestroy(): ViewStore {
        clear()
        return this
    }

    private fun leaveRoom() {
        started = false
        delegates.values.forEach {
            if (it.isBound) {
                it.hide()
                it.recycle()
            }
        }
    }
}
