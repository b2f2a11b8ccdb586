/*
 * Retrofit declaration of the diary and report HTTP endpoints. Each is a suspend call whose JSON
 * body the converter installed by DiaryApiProvider parses into a generic ApiResponse. GET methods
 * send their arguments as URL query parameters, while POST methods marked FormUrlEncoded send them
 * as form fields in the body. Because every path starts with a slash, Retrofit resolves it against
 * the base URL's host and drops any path the base URL carries. A non-2xx status makes the call
 * throw instead of returning.
 */
package app.diary.editor

import app.network.response.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DiaryService {

    @GET("/diary/view")
    suspend fun getDiaryView(@Query("diary_code") diaryCode: String): ApiResponse

    /**
     * lastCode is always sent, so an empty string still goes out as an empty last_code value.
     */
    @GET("/diary/commentlist")
    suspend fun getCommentList(
        @Query("diary_code") diaryCode: String,
        @Query("last_code") lastCode: String
    ): ApiResponse

    /**
     * updateCollect sends the identical request to the same path.
     */
    @FormUrlEncoded
    @POST("/diary/collect")
    suspend fun collectDiary(
        @Field("diary_code") diaryCode: String,
        @Field("type") type: Int
    ): ApiResponse

    @FormUrlEncoded
    @POST("/diary/comment")
    suspend fun addComment(
        @Field("diary_code") diaryCode: String,
        @Field("content") content: String,
        @Field("replied_comment_code") repliedCommentCode: String
    ): ApiResponse

    @GET("/diary/favourlist")
    suspend fun getFavourList(@Query("diary_code") diaryCode: String): ApiResponse

    /**
     * favour builds the same request as this method.
     */
    @FormUrlEncoded
    @POST("/diary/favour")
    suspend fun updateFavour(
        @Field("diary_code") diaryCode: String,
        @Field("type") type: Int
    ): ApiResponse

    /**
     * ReportSendCoroutine calls this with type 2 and a comment code, and calls reportObject, which
     * sends the same form, with type 3 and a diary code.
     */
    @FormUrlEncoded
    @POST("/report/create")
    suspend fun createReport(
        @Field("object_code") objectCode: String,
        @Field("reason") reason: String,
        @Field("type") type: Int
    ): ApiResponse

    @GET("/diary/getpublish")
    suspend fun getPublishInfo(
        @Query("journal_code") journalCode: String,
        @Query("date") date: String
    ): ApiResponse

    /**
     * Every argument is required and sent as a form field, so empty strings and zeros still reach
     * the server as present fields.
     */
    @FormUrlEncoded
    @POST("/diary/publish")
    suspend fun publishDiary(
        @Field("journal_code") journalCode: String,
        @Field("diary_code") diaryCode: String,
        @Field("date") date: String,
        @Field("weather") weather: Int,
        @Field("mood") mood: Int,
        @Field("content") content: String,
        @Field("publish_state") state: Int,
        @Field("gmt_offset_seconds") gmtOffsetSeconds: Int
    ): ApiResponse

    @GET("/diary/calendardatalist")
    suspend fun getCalendarDataList(
        @Query("journal_code") journalCode: String,
        @Query("month") month: String
    ): ApiResponse

    @FormUrlEncoded
    @POST("/diary/changepublishstate")
    suspend fun changePublishState(
        @Field("diary_code") diaryCode: String,
        @Field("publish_state") publishState: Int
    ): ApiResponse

    /**
     * The comment is removed by its own code, not by the diary code.
     */
    @FormUrlEncoded
    @POST("/diary/commentremove")
    suspend fun removeComment(@Field("comment_code") commentCode: String): ApiResponse

    @FormUrlEncoded
    @POST("/diary/collect")
    suspend fun updateCollect(
        @Field("diary_code") diaryCode: String,
        @Field("type") type: Int
    ): ApiResponse

    @FormUrlEncoded
    @POST("/diary/remove")
    suspend fun removeDiary(@Field("diary_code") diaryCode: String): ApiResponse

    @FormUrlEncoded
    @POST("/diary/block")
    suspend fun blockDiary(
        @Field("diary_code") diaryCode: String,
        @Field("type") type: Int
    ): ApiResponse

    @FormUrlEncoded
    @POST("/report/create")
    suspend fun reportObject(
        @Field("object_code") code: String,
        @Field("reason") reason: String,
        @Field("type") type: Int
    ): ApiResponse

    @GET("/diary/listbyjournal")
    suspend fun listByJournal(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("date") date: String,
        @Query("journal_code") journalCode: String
    ): ApiResponse

    @FormUrlEncoded
    @POST("/diary/favour")
    suspend fun favour(@Field("diary_code") code: String, @Field("type") type: Int): ApiResponse
}
