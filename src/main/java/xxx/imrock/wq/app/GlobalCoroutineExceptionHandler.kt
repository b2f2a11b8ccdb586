/*
 * Coroutine exception handler whose one action is logging the throwable through ErrorLogger.
 */
package xxx.imrock.wq.app

import app.logging.ErrorLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Logs every exception that no coroutine handled (registered in META-INF/services). */
class GlobalCoroutineExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * The context is ignored; only the exception reaches the log.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) = ErrorLogger.log(exception)
}
