/*
 * Declares the Retrofit journal calls, each suspending and returning a raw ApiResponse that
 * callers parse themselves. Every path begins with '/', so Retrofit resolves it against the host
 * of the base URL and drops any path the base URL carries.
 */
package app.journal.ui

import app.network.response.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface JournalApi {

    /**
     * Form-encoded POST that sends one generic key/value pair, so this single call can change
     * whatever property the key names.
     */
    @FormUrlEncoded
    @POST("/journal/modify")
    suspend fun modifyJournal(
        @Field("journal_code") journalCode: String,
        @Field("key") key: String,
        @Field("value") value: String
    ): ApiResponse

    @GET("/journal/view")
    suspend fun viewJournal(@Query("journal_code") journalCode: String): ApiResponse

    @GET("/journal/commonlist")
    suspend fun listCommonJournals(): ApiResponse

    @FormUrlEncoded
    @POST("/journal/create")
    suspend fun createJournal(
        @Field("journal_name") name: String,
        @Field("cover_type") coverType: Int
    ): ApiResponse

    @GET("/journal/search")
    suspend fun searchJournal(@Query("invite_code") inviteCode: String): ApiResponse

    @FormUrlEncoded
    @POST("/journal/join")
    suspend fun joinJournal(@Field("journal_code") journalCode: String): ApiResponse

    /**
     * 退出指定的Journal
     * @param journalCode 期刊编码
     */
    @FormUrlEncoded
    @POST(value = "/journal/quit")
    suspend fun quitJournal(@Field("journal_code") journalCode: String): ApiResponse

}
