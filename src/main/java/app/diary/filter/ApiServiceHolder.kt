/*
 * Builds a single SelfApi through Retrofit with Gson conversion, on NetworkManager's shared client
 * and base URL, and hands that same instance to every caller.
 */
package app.diary.filter

import app.network.NetworkManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiServiceHolder {
    /**
     * The client and base URL are read once, on the first getService call, so later changes to
     * NetworkManager are not picked up.
     */
    private val instance: SelfApi by lazy {
        val client = NetworkManager.client
        Retrofit.Builder().apply {
            baseUrl(NetworkManager.baseUrl)
            addConverterFactory(GsonConverterFactory.create())
            client(client)
        }.build().create(SelfApi::class.java)
    }

    fun getService(): SelfApi {
        return instance
    }
}
