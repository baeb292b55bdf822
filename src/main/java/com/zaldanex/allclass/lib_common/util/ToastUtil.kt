/*
 * Shows short toasts with the application context from AppLifecycleTracker, ignoring null or empty
 * messages. On API 25 only, each toast's private handler is reached by reflection, using fields
 * looked up once in init, and is wrapped in ToastHandler so exceptions thrown while dispatching
 * are caught. If the field lookup fails, the fields stay null, and the hook's resulting exception
 * is caught, so the toast still shows without the wrapper.
 */
package com.zaldanex.allclass.lib_common.util

import android.os.Build
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import java.lang.reflect.Field

object ToastUtil {

    private var toastTnField: Field? = null
    private var handlerField: Field? = null

    /**
     * Runs once when the object is first used; any lookup failure is swallowed.
     */
    init {
        try {
            toastTnField = Toast::class.java.getDeclaredField("mTN")
            toastTnField!!.isAccessible = true

            handlerField = toastTnField!!.type.getDeclaredField("mHandler")
            handlerField!!.isAccessible = true
        } catch (e: Exception) {
        }
    }

    // Replaces the toast's internal handler with one that swallows exceptions thrown while dispatching
    private fun hookToastHandler(toast: Toast) {
        if (!isNougatMr1()) return
        try {
            val tn = toastTnField!!.get(toast)
            val handler = handlerField!!.get(tn) as Handler
            handlerField!!.set(tn, ToastHandler(handler))
        } catch (e: Exception) {
        }
    }

    private fun isNougatMr1(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
    }

    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        val toast = Toast.makeText(AppLifecycleTracker.instance.context, msg, Toast.LENGTH_SHORT)
        hookToastHandler(toast)
        toast.show()
    }

    fun showToastWithGravity(msg: String?, gravity: Int) {
        if (msg.isNullOrEmpty()) return
        val toast = Toast.makeText(AppLifecycleTracker.instance.context, msg, Toast.LENGTH_SHORT)
        toast.setGravity(gravity, 0, 0)
        hookToastHandler(toast)
        toast.show()
    }

    fun showToastRes(strId: Int) {
        showToast(AppLifecycleTracker.instance.context.getString(strId))
    }

    /**
     * The no-arg Handler constructor binds to the Looper of the thread that creates the toast.
     * dispatchMessage wraps the normal dispatch in a try, and handleMessage forwards each message
     * to the original handler, so toast behavior is kept.
     */
    private class ToastHandler(private val delegate: Handler) : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }

        override fun handleMessage(msg: Message) {
            delegate.handleMessage(msg)
        }
    }
}
