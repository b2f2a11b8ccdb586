/*
 * OkHttp interceptor that offers each decoded response envelope to the registered handlers and
 * passes the response on unchanged.
 */
package app.core.main.network

import app.network.response.ApiResponse
import com.google.gson.Gson
import java.util.concurrent.ConcurrentSkipListMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Hands every response the server sends to the [processors], in key order, until one of them
 * returns true.
 */
object ResponseProcessors : Interceptor {
    /**
     * A concurrent sorted map: lower keys are asked first, and entries may change while requests
     * run.
     */
    val processors: MutableMap<Int, ResponseHandler> = ConcurrentSkipListMap()

    interface ResponseHandler {
        fun handle(rootBody: ApiResponse): Boolean
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val rootBody = try {
            // peekBody copies the bytes, leaving the body unread for the caller; any parse failure
            // means no handler runs.
            Gson().fromJson(response.peekBody(Long.MAX_VALUE).charStream(), ApiResponse::class.java)
        } catch (e: Exception) {
            null
        }
        rootBody?.let { body -> processors.values.any { it.handle(body) } }
        return response
    }
}
