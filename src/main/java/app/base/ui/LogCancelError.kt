/*
 * Passes the given throwable to ErrorLogger for logging.
 */
package app.base.ui

import app.logging.ErrorLogger

internal suspend fun logCancelError(cause: Throwable) {
    ErrorLogger.log(cause)
}
