/*
 * Forwarding calls from app code to Logger.FOREST, one level per method.
 */
package app.logging

/**
 * The app's one logger. Every call goes to the trees planted in [Logger] (FrogInitializer plants
 * the one that writes to android.util.Log).
 */
object ErrorLogger {
    fun log(throwable: Throwable) = Logger.FOREST.logThrowable(throwable)

    fun log(throwable: Throwable, message: String) = Logger.FOREST.logThrowableMessage(throwable, message)

    /**
     * A plain message goes out at info level, the same as info without args.
     */
    fun log(message: String) = Logger.FOREST.info(message)

    fun info(message: String, vararg args: Any?) = Logger.FOREST.info(message, *args)

    /**
     * Debug level.
     */
    fun logDebug(message: String) = Logger.FOREST.debug(message)
}
