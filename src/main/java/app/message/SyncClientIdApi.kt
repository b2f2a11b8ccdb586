package app.message

import app.network.response.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The id is sent as the url-encoded form field getui_cid.
 */
interface SyncClientIdApi {

    /**
     * Uploads the Getui client id to the server.
     * */
    @FormUrlEncoded
    @POST("/login/syncgetuicid")
    suspend fun syncGetuiCid(
        @Field("getui_cid") cid: String
    ): ApiResponse
}
