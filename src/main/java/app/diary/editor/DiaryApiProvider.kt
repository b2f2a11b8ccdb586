/*
 * Hands out one shared DiaryService, which Retrofit builds on first access from the NetworkManager
 * client and base URL, with a Gson converter.
 */
package app.diary.editor

import app.network.NetworkManager
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit

object DiaryApiProvider {

    private object RetrofitFactory : () -> DiaryService {
        override fun invoke(): DiaryService {
            val client = NetworkManager.client
            val converterFactory = GsonConverterFactory.create()
            val retrofit = Retrofit.Builder()
                .baseUrl(NetworkManager.baseUrl)
                .addConverterFactory(converterFactory)
                .client(client)
                .build()
            return retrofit.create(DiaryService::class.java)
        }
    }
    /**
     * SYNCHRONIZED mode runs RetrofitFactory once even when threads race on the first read; every
     * later diaryApi read returns that same instance.
     */
    private val apiInstance by lazy(
        mode = LazyThreadSafetyMode.SYNCHRONIZED,
        initializer = RetrofitFactory
    )
    val diaryApi get() = apiInstance
}
