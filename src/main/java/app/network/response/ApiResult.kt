/*
 * Result type: Failure extends ApiResult<Nothing>, so covariance lets it stand for any
 * ApiResult<T>.
 */
package app.network.response

/** A response's data, or why there is none. */
sealed class ApiResult<out T> {
    class Success<T>(val data: T) : ApiResult<T>()

    class Failure(val error: Throwable) : ApiResult<Nothing>()

    /** The data, or the failure thrown. */
    fun unwrap(): T = when (this) {
        is Success -> data
        is Failure -> throw error
    }
}
