package app.sign

import app.network.OkHttpProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

   /**
    * Retrofit and the LoginApi proxy are built once, on the first getApi() call.
    */
   private val apiLazy = lazy {
       Retrofit.Builder().apply {
           baseUrl("https://api.sample-site.example")
           client(OkHttpProvider.getClient())
           addConverterFactory(GsonConverterFactory.create())
       }.build().create(LoginApi::class.java)
   }

   fun getApi(): LoginApi = apiLazy.value

}
