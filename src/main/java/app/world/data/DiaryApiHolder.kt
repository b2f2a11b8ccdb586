/*
 * Builds the DiaryApi Retrofit service on first access, with NetworkManager's base URL and client
 * and a Gson converter.
 */
package app.world.data

import app.network.NetworkManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DiaryApiHolder {

    val service: DiaryApi by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkManager.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkManager.client)
            .build()
            .create(DiaryApi::class.java)
    }
}
