/*
 * Builds the JournalApi Retrofit client on the first getJournalApi call, using NetworkManager's
 * shared client and base URL, and returns that same instance on later calls.
 */
package app.journal.ui

import app.network.NetworkManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object JournalApiProvider {

    /**
     * The default lazy mode is synchronized, so concurrent first calls still create only one
     * instance.
     */
    private val apiLazy = lazy(JournalApiFactory.FACTORY)

    fun getJournalApi() = apiLazy.value

    private class JournalApiFactory private constructor() : () -> JournalApi {
        override fun invoke(): JournalApi {
            val client = NetworkManager.client
            return Retrofit.Builder()
                .baseUrl(NetworkManager.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(JournalApi::class.java)
        }

        companion object {
            val FACTORY = JournalApiFactory()
        }
    }

}
