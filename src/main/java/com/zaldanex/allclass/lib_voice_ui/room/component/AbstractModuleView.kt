/*
 * Base class for room module views that keeps a bag of Rx subscriptions, a loaded flag and a
 * resumed flag around the ViewDelegate lifecycle. onAttach and onReattach use compareAndSet on
 * loaded, so markLoaded, where subclasses register their subscriptions, runs once per load cycle.
 * onReset and onDetach clear the subscriptions, set loaded back to false, clear an
 * AbstractViewModel and remove any web dialog, so the next attach loads again. The
 * lifecycle-annotated onPause and onResume set resumed, which subclasses read before starting
 * timers or showing notices.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.LifecycleOwner
import com.zaldanex.allclass.lib_common.web.WebDialog
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewDelegate
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelX
import com.zaldanex.allclass.lib_voice_ui.room.RoomCallback
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.AbstractViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 抽象模块View的基类
 */
abstract class AbstractModuleView<VM : ViewModelX>(holder: ViewModelStoreHolder) :
    ViewDelegate<VM>(holder) {

    val disposables = CompositeDisposable()

    val compositeDisposable get() = disposables

    /**
     * Resolved once, at construction; requireActivity throws IllegalStateException if the holder's
     * fragment is not attached to an activity yet.
     */
    val activity: FragmentActivity = holder.fragment.requireActivity()

    val loaded = AtomicBoolean(false)

    val resumed = AtomicBoolean(false)

    override fun onAttach() {
        if (loaded.compareAndSet(false, true)) {
            markLoaded()
        }
    }

    override fun onReset() {
        disposables.clear()
        loaded.set(false)
        // Only AbstractViewModel instances are cleared; any other ViewModelX keeps its state
        // across a reset.
        val vm: ViewModelX = viewModel
        if (vm is AbstractViewModel) {
            (vm as AbstractViewModel).clear()
        }
        removeWebDialog()
    }

    override fun onDetach() {
        onReset()
    }

    override fun onReattach() {
        if (loaded.compareAndSet(false, true)) {
            markLoaded()
        }
    }

    open fun removeWebDialog() {
        with(activity.supportFragmentManager) {
            // The dialog is registered under the name of WebDialog's companion class
            (findFragmentByTag(WebDialog.javaClass.name))?.takeIf { it.isAdded }?.let {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                beginTransaction().apply {
                    remove(it)
                    commitAllowingStateLoss()
                }
            }
        }
    }

    open fun dispatchFragmentUpdate() {
        // The store is notified before the cast, so a fragment that is not a RoomCallback throws
        // only after that notification.
        viewStore.notifyUpdate()
        (viewStore.fragment as RoomCallback).onRoomClosed()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
        // Unlike onReset, this leaves the view model and any web dialog as they are.
        disposables.clear()
        loaded.set(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
        resumed.set(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
        resumed.set(true)
    }

    open fun markLoaded() {
        loaded.set(true)
    }

    val childFragmentManager2 get() = viewStore.fragment.childFragmentManager

    val fragmentOwner: LifecycleOwner get() = viewStore.fragment

    /**
     * The fragment must be a RoomCallback, or the cast throws.
     */
    open fun setFragmentActive(active: Boolean = true) {
        (viewStore.fragment as RoomCallback).onRoomStateChanged(active)
    }

    /**
     * Subscriptions added here share the bag that onReset and onDestroy clear.
     */
    fun addDisposable(diposable: Disposable) {
        disposables.add(diposable)
    }

    open fun onBackPressed(): Boolean = true

}
