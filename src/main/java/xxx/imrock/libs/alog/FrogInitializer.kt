/*
 * App Startup initializer that adds a Logcat-writing tree to Logger.trees, so Logger calls reach
 * android.util.Log.
 */
package xxx.imrock.libs.alog

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import app.logging.Logger

/**
 * Plants the tree that writes [Logger]'s calls to android.util.Log, before any other initializer runs.
 */
class FrogInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // The membership check stops a repeated create from planting the tree twice; the list is
        // replaced, not changed in place.
        if (LogcatTree !in Logger.trees) Logger.trees = Logger.trees + LogcatTree
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    private object LogcatTree : Logger.LogTree() {
        // Read on every call; a null tag falls back to wq.
        private val tagName get() = tag.get() ?: "wq"

        // Formats only when there are args, so a message holding % with no args is logged as
        // written.
        private fun String.with(args: Array<out Any?>) = if (args.isEmpty()) this else format(*args)

        override fun verbose(message: String, vararg args: Any?) {
            Log.v(tagName, message.with(args))
        }

        override fun debug(message: String, vararg args: Any?) {
            Log.d(tagName, message.with(args))
        }

        override fun logThrowable(throwable: Throwable) {
            Log.e(tagName, throwable.message, throwable)
        }

        override fun logThrowableMessage(throwable: Throwable, message: String, vararg args: Any?) {
            Log.e(tagName, message.with(args), throwable)
        }

        override fun info(message: String, vararg args: Any?) {
            Log.i(tagName, message.with(args))
        }
    }
}
