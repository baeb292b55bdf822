/*
 * Base class for one room module view. It receives its View in bind, and the store then drives its
 * lifecycle through enter, attach, show, hide and recycle, each of which calls open hooks in a
 * fixed order for subclasses to override. The attached flag decides which hook enter and attach
 * pick. It also acts as the ViewModelProvider.Factory for its ViewModels, building each with the
 * store's RoomFrame, and it reaches other modules and the host fragment through the shared
 * ViewModelStoreHolder.
 */
package com.zaldanex.allclass.lib_voice_sdk.room.frame

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

abstract class ViewDelegate<VM : ViewModelX>(
    val viewStore: ViewModelStoreHolder,
) : ViewModelProvider.Factory, LifecycleObserver {
    /**
     * Set only by bind; reading it or rootView before bind throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var itemView: View

    /**
     * True once bind has run, so the store only lets bound modules enter a room.
     */
    var isBound = false
        private set

    /**
     * True once onAttach has run; later entries go to onReattach and onDetach.
     */
    private var attached = false

    val rootView: View get() = itemView

    /**
     * requireActivity throws IllegalStateException when the store's fragment is not attached to an
     * activity.
     */
    val context: FragmentActivity get() = viewStore.fragment.requireActivity()

    val childFragmentManager: FragmentManager get() = viewStore.fragment.childFragmentManager

    val fragmentManager: FragmentManager get() = viewStore.fragment.parentFragmentManager

    val lifecycleOwner: LifecycleOwner get() = viewStore.fragment

    /**
     * The store, under the names the module views and their dialogs use. It is also the
     * ViewModelStore their ViewModels live in.
     */
    val viewModelStoreHolder: ViewModelStoreHolder get() = viewStore
    /**
     * All of these return the same viewStore instance.
     */
    fun viewModelStoreHolder(): ViewModelStoreHolder = viewStore
    fun viewModelStore(): ViewModelStoreHolder = viewStore
    fun getStoreHolder(): ViewModelStoreHolder = viewStore
    fun obtainViewModelStore(): ViewModelStoreHolder = viewStore
    fun modelStore(): ViewModelStoreHolder = viewStore
    fun getModelStore(): ViewModelStoreHolder = viewStore
    fun roomStore(): ViewModelStoreHolder = viewStore

    /**
     * 当前对象持有的ViewModel
     */
    abstract val viewModel: VM

    /**
     * 初始化，绑定视图之前
     */
    open fun onInit() {}

    /**
     * 初始化视图
     */
    open fun initView() {}

    open fun bindViews() {}

    open fun bindClicks() {}

    /**
     * 初始化监听
     */
    open fun initListeners() {}

    open fun observeData() {}

    open fun observeViewModel() {}

    /**
     * 视图绑定完成
     */
    open fun onBind() {}

    /**
     * 第一次进房
     */
    open fun onAttach() {}

    /**
     * 离开上一个房间后再次进房
     */
    open fun onReattach() {}

    /**
     * 房间数据已更新，尚未进过房
     */
    open fun onReset() {}

    /**
     * 房间数据已更新，离开上一个房间
     */
    open fun onDetach() {}

    /**
     * 显示时调用
     */
    open fun onShow() {}

    open fun onResume2() {}

    /**
     * 隐藏时调用
     */
    open fun onHide() {}

    open fun dismissDialogs() {}

    open fun resetState() {}

    open fun reset() {}

    open fun onViewRecycled() {}

    /**
     * 当view被回收时调用
     */
    open fun onRecycle() {}

    /**
     * 绑定view
     */
    fun bind(itemView: View) {
        // itemView is assigned first because the hooks below may read it. isBound is set last, so
        // a module whose hook throws stays unbound.
        this.itemView = itemView
        onInit()
        initView()
        bindViews()
        bindClicks()
        // Listeners are attached only after the views are bound.
        initListeners()
        observeData()
        observeViewModel()
        onBind()
        isBound = true
    }

    /**
     * 新的房间数据已合并
     */
    fun enter() {
        // attached is never cleared here. Before attach has run, enter calls onReset; once it has
        // run, every later enter calls onDetach.
        if (attached) onDetach() else onReset()
    }

    /**
     * 进房
     */
    fun attach() {
        if (attached) {
            onReattach()
        } else {
            attached = true
            onAttach()
        }
    }

    fun show() {
        onShow()
        onResume2()
    }

    fun hide() {
        onHide()
    }

    fun recycle() {
        // Dialogs are dismissed before state is reset, then the recycle hooks run.
        dismissDialogs()
        resetState()
        reset()
        onViewRecycled()
        onRecycle()
    }

    /**
     * 根据Class获取对应的模块
     */
    fun <V : ViewDelegate<out ViewModelX>> getModule(clazz: KClass<V>): V {
        // Delegates to the store; findModule and findModuleView are the same call.
        return viewStore.getModule(clazz)
    }

    fun <V : ViewDelegate<out ViewModelX>> findModule(clazz: KClass<V>): V = getModule(clazz)

    fun <V : ViewDelegate<out ViewModelX>> findModuleView(clazz: KClass<V>): V = getModule(clazz)

    /**
     * 根据Class创建带包参数的ViewModel
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Needs a public constructor taking exactly one RoomFrame; otherwise getConstructor throws
        // NoSuchMethodException. Each call builds a new instance with the store's current bundle,
        // and final keeps subclasses from replacing this.
        return modelClass.getConstructor(RoomFrame::class.java).newInstance(viewStore.getBundle()) as T
    }
}
