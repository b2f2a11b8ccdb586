/*
 * Retrofit interface that fetches a page of world diaries by date and by first or last diary code.
 */
package app.world.data

import app.network.response.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface DiaryApi {

    @GET("/diary/listbyworld")
    suspend fun fetchDiaries(
        @Query("date") date: String,
        @Query("first_diary_code") firstDiaryCode: String?,
        @Query("last_diary_code") lastDiaryCode: String?
    ): ApiResponse
}
