package com.zaldanex.allclass.lib_voice_sdk.room.frame.impl

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewDelegate
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelX
import com.zaldanex.allclass.lib_voice_sdk.room.frame.impl.ViewStore
import kotlin.reflect.KClass

class ViewStoreImpl(private val fragment: Fragment) : ViewModel(), ViewStore {
    private val bundle: RoomFrame = RoomFrame.create()
    private val delegates = LinkedHashMap<KClass<*>, ViewDelegate<out ViewModelX>>()

    override fun getFragment(): Fragment {
        return fragment
    }

    override fun getBundle(): RoomFrame {
        return bundle
    }

    override fun mergeBundle(bundle: RoomFrame): ViewStore {
        this.bundle.getData(bundle)
        return this
    }

    // Delegates are built reflectively through their (ViewStore) constructor
    override fun <T : ViewDelegate<out ViewModelX>> createDelegate(clazz: KClass<T>): T {
        // Each delegate class needs a public constructor taking exactly one ViewStore; otherwise
        // getConstructor throws NoSuchMethodException.
        val constructor = clazz.java.getConstructor(ViewStore::class.java)
        val delegate = constructor.newInstance(this)
        // Creating the same class again replaces the stored delegate, but the earlier one stays
        // registered as a lifecycle observer.
        delegates[clazz] = delegate
        fragment.lifecycle?.addObserver(delegate)
        return delegate
    }

    override fun <T : ViewDelegate<out ViewModelX>> getDelegate(clazz: KClass<T>): T {
        // Lookup is by the exact class passed to createDelegate.
        @Suppress("UNCHECKED_CAST")
        return delegates[clazz] as T
    }

    override fun onResume(): ViewStore {
        // Delegates are notified in creation order, because LinkedHashMap keeps insertion order.
        delegates.forEach {
            it.value.resume()
        }
        return this
    }

    override fun close(): ViewStore {
        delegates.forEach {
            it.value.close()
        }
        return this
    }

    override fun onDestroy(): ViewStore {
        delegates.forEach {
            it.value.destroy()
        }
        return this
    }

    override fun attachView(view: View): ViewStore {
        delegates.forEach {
            it.value.attachView(view)
        }
        return this
    }
}
