package com.zaldanex.allclass.lib_voice_sdk.room.frame

import android.view.View
import androidx.fragment.app.Fragment
import com.zaldanex.allclass.lib_voice_sdk.room.frame.impl.ViewStore
import kotlin.reflect.KClass

/**
 * 存放ViewDelegate及其ViewModel
 */
interface ViewModelStoreHolder {
    fun onResume(): ViewModelStoreHolder
    fun onDestroy(): ViewModelStoreHolder
    fun getBundle(): RoomFrame
    fun getFragment(): Fragment
    fun mergeBundle(bundle: RoomFrame): ViewModelStoreHolder
    fun attachView(rootView: View): ViewModelStoreHolder
    fun close(): ViewModelStoreHolder
    fun <T : ViewDelegate<out ViewModelX>> createDelegate(Clazz: KClass<T>): T
    fun <T : ViewDelegate<out ViewModelX>> getDelegate(Clazz: KClass<T>): T

    companion object {
        /**
         * ofViewModel casts the holder to ViewModelStore, so an implementation returned here must
         * also extend ViewModelStore, or that cast throws ClassCastException.
         */
        fun create(fragment: Fragment): ViewModelStoreHolder {
            return ViewStore(fragment)
        }
    }
}
