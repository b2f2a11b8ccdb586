/*
 * Forwards each OkHttp log line to ErrorLogger as a debug message.
 */
package app.network

import app.logging.ErrorLogger
import okhttp3.logging.HttpLoggingInterceptor

object HttpLogger : HttpLoggingInterceptor.Logger {
  override fun log(message: String) {
    ErrorLogger.logDebug(message)
  }
}
