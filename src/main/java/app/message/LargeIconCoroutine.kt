/*
 * Fetches a remote image and decodes it into a bitmap off the main thread.
 */
package app.message

import android.graphics.BitmapFactory
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger

class LargeIconCoroutine(private val url: String?) {

    /**
     * The result is null when decoding fails or when an exception is logged, and use closes the
     * stream either way.
     */
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        // Nullability is handled too
        try { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
        catch (e: Throwable) { ErrorLogger.log(e); null }
    }
}
