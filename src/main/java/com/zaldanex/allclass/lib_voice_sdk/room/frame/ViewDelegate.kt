package com.zaldanex.allclass.lib_voice_sdk.room.frame

import android.view.View
import androidx.lifecycle.h_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

abstract class ViewDelegate<VM : ViewModelX>(
    val viewStore: ViewModelStoreHolder,
) : ViewModelProvider.Factory, h_2 {
    open lateinit var itemView: View

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 初始化监听
     */
    open fun initListeners() {}

    /**
     * 当view被回收时调用
     */
    open fun onRecycle() {}

    /**
     * 显示时调用
     */
    abstract fun onShow()

    /**
     * 隐藏时调用
     */
    abstract fun onHide()

    /**
     * 返回当前对象持有的ViewModel
     */
    abstract fun viewModel(): VM

    /**
     * 绑定view
     */
    fun bind(itemView: View) {
        // itemView must be set before initView, because reading the lateinit property earlier
        // throws UninitializedPropertyAccessException.
        this.itemView = itemView
        initView()
        // Listeners are attached only after initView has run.
        initListeners()
    }

    fun show() {
        onShow()
    }

    fun hide() {
        onHide()
    }

    fun recycle() {
        onRecycle()
    }

    /**
     * 根据Class获取对应的ViewDelegate
     */
    fun <V : ViewDelegate<out ViewModelX>> getDelegate(clazz: KClass<V>): V {
        return viewStore.getDelegate(clazz)
    }

    /**
     * 根据Class创建带包参数的ViewModel
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every ViewModel built here needs a public constructor taking exactly one RoomFrame;
        // otherwise getConstructor throws NoSuchMethodException.
        return modelClass.getConstructor(RoomFrame::class.java).newInstance(viewStore.getBundle()) as T
    }
}
