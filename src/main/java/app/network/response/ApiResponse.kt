/*
 * Server envelope whose parse turns success data into an ApiResult and wraps every failure instead
 * of throwing it.
 */
package app.network.response

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * The envelope of every server response: a code (0 means success), a message to show and the data.
 */
class ApiResponse(
    val code: Int?,
    val message: String?,
    val data: JsonElement?
) {
    fun isSuccess() = code == 0

    /** Whether the server accepted the request; throws [ApiException] when the response carries no code. */
    fun validate(): Boolean {
        // Only a missing code throws; a present non-zero code returns false.
        if (code == null) throw ApiException(code, message)
        return isSuccess()
    }

    /** The data read as [type], or the failure: the server's refusal or a data that does not parse. */
    fun <T> parse(type: Type, gson: Gson = Gson()): ApiResult<T> = try {
        if (!validate()) throw ApiException(code, message)
        // Missing data fails with the message no data.
        ApiResult.Success(gson.fromJson<T>(data ?: throw ApiException(code, "no data"), type))
    } catch (e: Exception) {
        ApiResult.Failure(e)
    }

    /**
     * T::class.java is erased, so a List type loses its element type here.
     */
    inline fun <reified T> parse(gson: Gson = Gson()): ApiResult<T> = parse(T::class.java, gson)
}

class ApiException(val code: Int?, message: String?) : Exception(message)
