package xxx.imrock.wq.network

import android.content.Context
import androidx.core.content.edit
import androidx.startup.Initializer
import app.log.ErrorLogger
import app.network.NetworkClient
import app.network.NetworkManager
import o.i_2
import xxx.imrock.libs.alog.FrogInitializer
import java.util.UUID

class NetworkInitializer : Initializer<NetworkClient> {
    /**
     * App Startup runs FrogInitializer before this one.
     */
    override fun dependencies() = listOf(FrogInitializer::class.java)

    override fun create(context: Context): NetworkClient {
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
            ErrorLogger.error(e)
        } finally {
            // Missing values are created and stored even when reading fails
            if (udid.isBlank()) {
                // The generated id is stored, so later launches reuse the same udid.
                udid = i_2.e_3.b(UUID.randomUUID().toString()).i().d()
                sp.edit { putString("udid", udid) }
                ErrorLogger.info("initialized udid to: \"%s\"", udid)
            }
            if (lang.isBlank()) {
                lang = defaultLang
                sp.edit { putString("lang", defaultLang) }
                ErrorLogger.info("initialized lang to: \"%s\"", lang)
            }
        }

        // ssid and usid are never defaulted and are passed on even when blank.
        NetworkManager.headerFactor.userDeviceId = udid
        NetworkManager.headerFactor.userLanguage = lang
        NetworkManager.headerFactor.accountToken = ssid
        NetworkManager.headerFactor.signatureKey = usid

        // The same NetworkClient object is returned on every call.
        return NetworkClient
    }
}
