package app.network.response

import com.google.gson.JsonElement

/**
 * The envelope of every server response: a code (0 means success), a message to show and the data.
 */
class ApiResponse(
    val code: Int?,
    val message: String?,
    val data: JsonElement?
) {
    fun isSuccess() = code == 0
}
