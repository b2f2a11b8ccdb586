/*
 * At startup, through androidx.startup, this reads a device id, a language and two session strings
 * from private preferences. It creates a missing id or language and loads all four into
 * NetworkManager's shared header factory. Values written here persist, so later launches reuse the
 * same device id. Errors while reading are logged rather than thrown.
 */
package xxx.imrock.wq.network

import android.content.Context
import androidx.core.content.edit
import androidx.startup.Initializer
import app.logging.ErrorLogger
import app.network.NetworkManager
import okio.ByteString.Companion.encodeUtf8
import xxx.imrock.libs.alog.FrogInitializer
import java.util.UUID

class NetworkInitializer : Initializer<NetworkManager> {
    /**
     * androidx.startup runs FrogInitializer before this create().
     */
    override fun dependencies() = listOf(FrogInitializer::class.java)

    override fun create(context: Context): NetworkManager {
        val sp = context.applicationContext.getSharedPreferences("dangerous", Context.MODE_PRIVATE)

        var udid = ""
        var lang = ""
        var ssid = ""
        var usid = ""
        val defaultLang = "zh_cn"

        try {
            udid = sp.getString("udid", "") ?: ""
            lang = sp.getString("lang", "") ?: ""
            ssid = sp.getString("ssid", "") ?: ""
            usid = sp.getString("usid", "") ?: ""
        } catch (e: Exception) {
            ErrorLogger.log(e)
        } finally {
            // Missing values are created and stored even when reading fails
            if (udid.isBlank()) {
                // A random UUID is hashed with MD5 and hex-encoded, giving a 32-character
                // lowercase id.
                udid = UUID.randomUUID().toString().encodeUtf8().md5().hex()
                sp.edit { putString("udid", udid) }
                ErrorLogger.info("initialized udid to: \"%s\"", udid)
            }
            if (lang.isBlank()) {
                lang = defaultLang
                sp.edit { putString("lang", defaultLang) }
                ErrorLogger.info("initialized lang to: \"%s\"", lang)
            }
        }

        NetworkManager.headerFactory.userDeviceId = udid
        NetworkManager.headerFactory.userLanguage = lang
        // ssid and usid get no default, so they stay empty strings when nothing is stored.
        NetworkManager.headerFactory.accountToken = ssid
        NetworkManager.headerFactory.signatureKey = usid

        // The same NetworkManager object is returned on every call.
        return NetworkManager
    }
}
