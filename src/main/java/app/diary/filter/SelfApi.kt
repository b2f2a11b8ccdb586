/*
 * Declares the self module's endpoints as suspend functions, each returning the generic
 * ApiResponse that callers inspect. Listings use GET with query parameters, while profile updates
 * and suggestions are form-encoded POSTs. Retrofit leaves out a null query or field value, so
 * passing null for a journal or diary code drops that parameter from the request.
 */
package app.diary.filter

import app.network.response.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit implements this through ApiServiceHolder, and because every path starts with a slash it
 * resolves against the host root of the base URL, not the URL's own path.
 */
interface SelfApi {
    //获取过滤器日志本列表
    @GET("/journal/filterlist")
    suspend fun listFilterJournals(): ApiResponse
    //获取自己日记列表
    @GET("/diary/listbyself")
    suspend fun listSelfDiaries(
        @Query("journal_code") journalCode: String?,
        @Query("first_diary_code") firstDiaryCode: String?,
        @Query("last_diary_code") lastDiaryCode: String?,
        @Query("month") month: String?
    ): ApiResponse
    //获取收藏的日记列表
    @GET("/diary/listbycollect")
    suspend fun listCollectedDiaries(
        @Query("page") page: Int
    ): ApiResponse
    //获取月历中的日记列表
    @GET("/diary/monthcalendardatalist")
    suspend fun listMonthCalendarData(
        @Query("journal_code") journalCode: String?,
        @Query("year") year: String
    ): ApiResponse
    //获取个人资料
    @GET("/user/view")
    suspend fun getUserView(): ApiResponse
    //更新个人资料
    @FormUrlEncoded
    @POST("/user/userinfoupdate")
    suspend fun updateUserInfo(
        @Field("key") key: String?,
        @Field("value") value: String?
    ): ApiResponse
    //创建建议
    @FormUrlEncoded
    @POST("/suggest/create")
    suspend fun createSuggest(
        @Field("suggest_content") suggestContent: String?
    ): ApiResponse
    //登出用户
    @POST("/login/logout")
    suspend fun logout(): ApiResponse
}
