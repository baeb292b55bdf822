/*
 * Reads each response body after the call returns without consuming it, and reacts to two JSON
 * fields. The body is fully buffered, gunzipped into a separate buffer when needed, decoded with
 * the content type's charset or UTF-8, and checked to look like text. An "action" object becomes
 * an ActionEntity routed on the main thread. A "ret_code" of 600 refreshes the token, and 601 logs
 * out and routes action 10. Every return path hands back the original response, and JSON errors
 * are logged and swallowed.
 */
package com.zaldanex.allclass.lib_common.net

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_common.misc.parseIntSafe
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpHeaders
import okio.Buffer
import okio.GzipSource
import org.json.JSONObject

class RouteInterceptor : Interceptor {
    /**
     * Fallback charset when the response's content type names none.
     */
    private val charset: Charset = Charset.forName("UTF-8")
    /**
     * Bound to the main looper so routing and logout run on the UI thread, not the network thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val response: Response = chain.proceed(request)
        val responseHeadersString: Headers = response.headers()
        val responseBody: ResponseBody = response.body()!!
        // Read before buffering; a reported length of 0 skips parsing below, while -1 (unknown)
        // does not.
        val contentLength = responseBody.contentLength()
        if (!HttpHeaders.hasBody(response)) {
            return response
        } else if (hasUnsupportedEncoding(response.headers())) {
            return response
        } else {
            val source = responseBody.source()
            // Pulls the whole body into the source's buffer, which stays readable for the caller
            // of this interceptor.
            source.request(java.lang.Long.MAX_VALUE)
            var buffer = source.buffer()
            if ("gzip".equals(responseHeadersString["Content-Encoding"], true)) {
                var gzippedResponseBody: GzipSource? = null
                try {
                    // Decompresses a clone, so the compressed bytes remain in the source buffer
                    // and the caller still receives the gzip body.
                    gzippedResponseBody = GzipSource(buffer.clone())
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close()
                    }
                }
            }
            var charset = this.charset
            val contentType = responseBody.contentType()
            if (contentType != null) {
                // charset(default) yields the default when the content type has no charset
                // parameter.
                charset = contentType!!.charset(charset) ?: charset
            }

            if (!isPlainText(buffer)) {
                return response
            } else {
                if (contentLength != 0L) {
                    // Reads from a clone so the shared buffer is not drained.
                    val result: String = buffer.clone().readString(charset)
                    try {
                        Log.i("RouteInterceptor", "url:" + request.url() + "|data:" + result)
                        // JSONObject throws on text that is not an object, such as an array; the
                        // catch below then skips both checks.
                        val jo: JSONObject? = JSONObject(result).takeIf { it.has("action") }
                        jo?.let {
                            // getJSONObject throws when "action" is not an object, which also
                            // skips the ret_code check.
                            val act = jo.getJSONObject("action")?.toString()?.takeIf { it.length > 0 }
                            val obj = JsonUtils.fromJson(act, ActionEntity::class.java)
                            obj?.let {
                                // The action is routed on the main thread, only when there is a
                                // current activity; otherwise it is dropped.
                                mainHandler.post {
                                    AppLifecycleTracker.instance.currentActivity?.let {
                                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, obj)
                                    }
                                }
                            }
                        }
                        // Parsed again on its own, so ret_code is handled whether or not an action
                        // was present.
                        val joCode: JSONObject? = JSONObject(result).takeIf { it.has("ret_code") }
                        joCode?.let {
                            // org.json's getString also returns a numeric ret_code in its string
                            // form.
                            val ret = joCode.getString("ret_code")?.takeIf { it.length > 0 }
                            ret?.let {
                                when (ret.parseIntSafe()) {
                                    600 -> {
                                        // Runs on the network thread, not posted to the main
                                        // handler.
                                        AuthSession.refreshToken()
                                    }
                                    601 -> mainHandler.post {
                                        // With no current activity, or one that is finishing,
                                        // neither logout nor routing happens.
                                        AppLifecycleTracker.instance.currentActivity?.takeIf { !it.isFinishing }
                                            ?.let {
                                                AuthSession.logout()
                                                val actionEntity = ActionEntity()
                                                actionEntity.id = ActionCodes.actionCode10
                                                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, actionEntity)
                                            }
                                    }
                                    else -> {}
                                }
                            }

                        }
                    } catch (e: Exception) {
                        Log.i("RouteInterceptor", e.toString() + ":" + e)
                    }
                }
                return response
            }
        }
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private fun isPlainText(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // Samples at most 64 bytes; for a 200-byte body only the first 64 are copied, and at
            // most 16 code points are checked.
            val byteCount = if (buffer.size() < 64) buffer.size() else 64L
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Tab, newline and carriage return are whitespace and pass; a NUL or other control
                // byte marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }

    }

    /**
     * True only when a Content-Encoding header is present and is neither identity nor gzip,
     * compared case-insensitively; no header counts as supported.
     */
    private fun hasUnsupportedEncoding(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return (contentEncoding != null
                && !contentEncoding.equals("identity", ignoreCase = true)
                && !contentEncoding.equals("gzip", ignoreCase = true))
    }
}
