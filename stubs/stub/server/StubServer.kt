// Stand-in for the app's backend, which cannot be had: an HTTP server on 127.0.0.1 that keeps its
// state in memory and serves the endpoints the app's Retrofit interfaces call, answering with the
// envelope ApiResponse parses ({"code", "message", "data"}).
package stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object StubServer {
    /** A request as the app sends it: query and form parameters together, and its headers. */
    class Call(val path: String, val params: Map<String, String>, val headers: Map<String, String>) {
        fun param(name: String) = params[name].orEmpty()
    }

    /** Thrown by a handler to answer with a failure code and message. */
    class Refusal(val code: Int, message: String) : Exception(message)

    const val SESSION_EXPIRED = 15000
    private val gson = Gson()
    private val routes = mutableMapOf<String, (Call) -> Any?>()
    private var server: HttpServer? = null

    /** Every request the server has answered, oldest first. */
    val calls = mutableListOf<Call>()

    val baseUrl get() = "http://127.0.0.1:${server!!.address.port}/"

    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    /** Starts the server on a free port, once, and points the app's API base-URL setting at it. */
    @Synchronized
    fun start(): StubServer {
        if (server == null) {
            // each module's endpoints
            listOf(NoticeRoutes::register, DiaryRoutes::register, WorldRoutes::register, JournalRoutes::register, SignRoutes::register, SelfRoutes::register).forEach { it() }
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/") { exchange -> answer(exchange) }
                start()
            }
        }
        System.setProperty("wq.api.base.url", baseUrl)
        return this
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = (exchange.requestURI.rawQuery.orEmpty() + "&" + body).split("&")
            .filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val call = Call(exchange.requestURI.path, params, headers)
        val envelope = JsonObject()
        try {
            val handler = routes[call.path] ?: throw Refusal(404, "no such endpoint: ${call.path}")
            synchronized(this) { calls += call }
            val data = synchronized(Backend) { handler(call) }
            envelope.addProperty("code", 0)
            envelope.addProperty("message", "")
            envelope.add("data", gson.toJsonTree(data ?: JsonObject()))
        } catch (refusal: Refusal) {
            envelope.addProperty("code", refusal.code)
            envelope.addProperty("message", refusal.message)
        }
        val bytes = gson.toJson(envelope).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
