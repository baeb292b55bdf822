/*
 * Lazily builds one shared Retrofit instance and hands out cached API proxies created from it.
 * getService first calls initRetrofit. On the first call, that builds the client with the
 * interceptor from InterceptorProvider, then RouteInterceptor, RxJava2 call adapters and a Gson
 * converter, with DomainManager.publicDomain as the base URL. Proxies are cached by canonical
 * class name in a map guarded by its own lock, so each interface is created once and then reused.
 */
package com.zaldanex.allclass.lib_common.net

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * <p>
 *     1.Gson
 *     2.okhttp
 *     3.Retrofit
 * </p>
 */
object ApiServiceFactory {

    @JvmField
    val instance = this

    private const val timeoutSeconds = 15

    /**
     * Map<String, Object> is decoded through ObjectTypeAdapter; every other type uses Gson's
     * default handling.
     */
    private val gson = GsonBuilder().registerTypeAdapter(object : TypeToken<Map<String, Object>>() {
        }.type, ObjectTypeAdapter())
        .create()
    /**
     * Volatile so the unlocked null check in initRetrofit sees a fully built instance published by
     * another thread.
     */
    @Volatile
    private var retrofit: Retrofit? = null
    private val serviceCache = LinkedHashMap<String, Any?>()

    fun <T> getService(api: Class<T>): T {
        initRetrofit()
        val classSimpleName = api.canonicalName ?: ""
        var serviceInstance: Any? = null
        synchronized(serviceCache) {
            try {
                serviceInstance = serviceCache[classSimpleName]
            } catch (ignored: Exception) {

            }
            if (serviceInstance == null) {
                // retrofit cannot be null here because initRetrofit ran at the top of this method.
                serviceInstance = retrofit!!.create(api)
                serviceCache[classSimpleName] = serviceInstance
            }
        }
        return serviceInstance as T
    }

    private fun initRetrofit() {
        if (retrofit == null) {
            synchronized(ApiServiceFactory::class.java) {
                // Checked again inside the lock so two threads racing past the first check build
                // only one instance.
                if (retrofit == null) {
                    val interceptor = InterceptorProvider.getInterceptor()
                    retrofit = Retrofit.Builder()
                        .client(buildClient(interceptor))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .baseUrl(DomainManager.publicDomain)
                        .build()
                }
            }
        }
    }

    private fun buildClient(interceptor: Interceptor): OkHttpClient {
        // Connect, read and write share the 15-second limit. Interceptors run in the order added,
        // so DomainInterceptor rewrites the request first and RouteInterceptor sees the response
        // before it.
        return OkHttpClient.Builder().
            connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .addInterceptor(RouteInterceptor())
            .build()
    }
}
