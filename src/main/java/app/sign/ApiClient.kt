/*
 * Lazily builds one Retrofit implementation of LoginApi on the shared base URL and HTTP client,
 * with Gson converting response bodies.
 */
package app.sign

import app.network.NetworkManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

   private val apiLazy = lazy {
       Retrofit.Builder().apply {
           baseUrl(NetworkManager.baseUrl)
           client(NetworkManager.client)
           addConverterFactory(GsonConverterFactory.create())
       }.build().create(LoginApi::class.java)
   }

   fun getApi(): LoginApi = apiLazy.value

}
