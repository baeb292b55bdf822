/*
 * Extension helpers shared across the app for Gson conversion, launching activities, status-bar
 * insets, fragment creation, clipboard, crash logging, handler scheduling and URL query parsing.
 * Most accept nullable receivers or arguments and fall back to a default (0, "", null or no
 * action) instead of throwing. The JSON readers all build a TypeToken from a reified T, so generic
 * targets such as List<Foo> keep their element type. parseQueryParams feeds getQueryParam, and the
 * clipboard and logging helpers depend on the app-wide AppLifecycleTracker, AppBootstrap and
 * AuthSession singletons.
 */
package com.zaldanex.allclass.lib_common.misc

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.util.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

inline fun <reified T> Any?.castOrNull(): T? = this as? T

/**
 * If the receiver is null or not a T, Gson serializes a bare Any(), which gives an empty JSON
 * object instead of "null".
 */
inline fun <reified T> Any?.toJsonFallback(): String {
    val safeValue = this as? T
    val g = Gson()
    return (safeValue?.let { g.toJson(it) } ?: g.toJson(Any()))
}

fun Any?.toJsonSafe(): String {
    val g = Gson()
    return (this?.let { g.toJson(it) } ?: g.toJson(Any()))
}

fun String?.parseIntSafe(): Int {
    // Any parse failure gives 0: null, "12a" and out-of-range values such as "99999999999" all
    // return 0.
    val parsed = this?.runCatching { toInt() }?.getOrNull()
    return parsed ?: 0
}

/**
 * A null context does nothing and starts no activity.
 */
inline fun <reified T : Activity> Context?.startActivity() {
    if (this != null) {
        this.startActivity(Intent(this, T::class.java))
    }
}

inline fun <reified T : Activity> Context.startActivityConfigured(
    crossinline configure: Intent.() -> Unit
) {
    val intent = Intent(this, T::class.java)
    // The configure block runs before the launch, so any extras or flags it sets go out with the
    // intent.
    intent.configure()
    startActivity(intent)
}

inline fun <reified T> String.parseJsonSafe(): T? =
    try {
        Gson().fromJson<T>(
            this,
            object : TypeToken<T>() {}.type
        )
    } catch (e: Exception) {
        null
    }

fun Context?.setStatusBarPadding(view: View?) {
    // All four padding sides are set, so any existing left, right or bottom padding is replaced
    // with 0.
    view?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
}

inline fun <reified T> Bundle.getJsonArg(key: String): T? =
    getString(key)?.let { value ->
        try {
            Gson().fromJson<T>(
                value,
                object : TypeToken<T>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

inline fun <reified T> Intent.getJsonExtra(key: String): T? =
    getStringExtra(key)?.let { value ->
        try {
            Gson().fromJson<T>(
                value,
                object : TypeToken<T>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

fun Fragment?.setStatusBarPadding(view: View?) {
    view?.setPadding(0, StatusBarUtil.getStatusBarHeight(this?.context), 0, 0)
}

fun Context?.setStatusBarMargin(view: View?) {
    (view?.layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
}

/**
 * The no-arg constructor is found by reflection and made accessible, so private constructors also
 * work; a class without one makes getDeclaredConstructor throw. The block fills a new Bundle that
 * becomes the fragment's arguments.
 */
inline fun <reified T : BaseFragment> createFragment(crossinline block: Bundle.() -> Unit): BaseFragment = T::class.java.getDeclaredConstructor()
    .apply {
        isAccessible = true
    }
    .newInstance()
    .also { fragment ->
        fragment?.arguments = Bundle().apply(block)
    }

inline fun File.copyStreamToFile(inputStream: InputStream) {
    // Both streams are closed even when the copy throws, and the file is overwritten from the
    // start.
    inputStream.use { input ->
        FileOutputStream(this).use { output ->
            input.copyTo(output)
        }
    }
}

fun copyToClipboard(str: String) {
    // An empty string copies nothing and shows no toast.
    if (str.isNotEmpty()) {
        val clipboardManager =
            AppLifecycleTracker.instance.context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", str))
        ToastUtil.showToastRes(R.string.copy_success_tip)
    }
}

fun String.getQueryParam(key: String): String {
    val paramsMap = parseQueryParams()
    // Returns "" when the key is absent or parseQueryParams returns null.
    return paramsMap?.get(key) ?: ""
}

fun Any.logException(throwable: Throwable, tag: String) {
    // Prefixes the tag with the current user id; nothing is logged while uploadHandle is null.
    AppBootstrap.instance.uploadHandle?.generateCustomLog(
        throwable,
        "userId:${AuthSession.userId}-->$tag"
    )
}

fun Any.logMessage(message: String, tag: String) {
    AppBootstrap.instance.uploadHandle?.generateCustomLog(
        message,
        "userId:${AuthSession.userId}-->$tag"
    )
}

fun Handler?.postDelayedSafe(runnable: Runnable?, delayMillis: Long) {
    if (runnable == null || this == null) {
        return
    }
    // Removing first means repeated calls leave one pending run, rescheduled from the latest call.
    removeCallbacks(runnable)
    postDelayed(runnable, delayMillis)
}

fun Handler?.removeCallbacksSafe(runnable: Runnable?) {
    if (runnable == null || this == null) {
        return
    }
    removeCallbacks(runnable)
}

// Drops the decimal part only for whole numbers
fun Float.floatToString(): String = if (this % 1 != 0f) "$this" else "${toLong()}"

/**
 * Always truncates toward zero: 2.9 gives "2" and -2.9 gives "-2".
 */
fun Double.doubleToString(): String = "${toLong()}"

fun String.parseQueryParams(): HashMap<String, String>? {
    var params = this
    var paramsSeparatorIndex = params.indexOf('?', 0)
    // Only a '?' after index 0 splits off the query, so "?k=v" is parsed whole and its first key
    // becomes "?k".
    if (paramsSeparatorIndex > 0) {
        params = params.substring(paramsSeparatorIndex + 1, params.length)
    }
    // Strings shorter than 4 characters, such as "a=b", return null rather than an empty map.
    if (params.length < 4) return null
    val map = HashMap<String, String>()
    params.split(Regex("&")).forEach { item ->
        val kv: List<String> = item.split(Regex("="))
        if (kv.size == 2) {
            map[kv[0]] = kv[1]
        }
    }
    return map
}
