/*
 * Declares the login service endpoints as Retrofit suspend calls: the country list is a plain GET,
 * and every other call posts form-encoded fields. Each returns the generic ApiResponse, which
 * callers validate or parse themselves.
 */
package app.sign

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import app.network.response.ApiResponse

interface LoginApi {

   @GET("/login/countrylist")
   suspend fun getCountryList(): ApiResponse

   /**
    * The annotation strings are the server's form keys, so the Kotlin parameter names can change
    * freely but the field names cannot.
    */
   @POST("/login/loginbysms")
   @FormUrlEncoded
   suspend fun loginBySms(
           @Field("country_code") callingCode: String,
           @Field("telephone") telephone: String,
           @Field("sms_code") smsCode: String,
   ): ApiResponse

   @POST("/login/register")
   @FormUrlEncoded
   suspend fun register(
           @Field("country_code") callingCode: String,
           @Field("telephone") telephone: String,
           @Field("sms_code") smsCode: String,
           @Field("passwd") passwd: String,
           @Field("nick_name") nickName: String
   ): ApiResponse

   @POST("/login/loginbypassword")
   @FormUrlEncoded
   suspend fun loginByPasswd(
           @Field("country_code") callingCode: String,
           @Field("telephone") telephone: String,
           @Field("passwd") passwd: String,
   ): ApiResponse

   @POST("/login/recoverpasswd")
   @FormUrlEncoded
   suspend fun recoverPasswd(
           @Field("country_code") callingCode: String,
           @Field("telephone") telephone: String,
           @Field("sms_code") smsCode: String,
           @Field("passwd") passwd: String
   ): ApiResponse

   /**
    * The type value selects what the code is for; the password-reset flow in this package sends 2.
    */
   @POST("/login/sendsms")
   @FormUrlEncoded
   suspend fun sendSms(
           @Field("country_code") callingCode: String,
           @Field("telephone") telephone: String,
           @Field("type") sceneType: Int
   ): ApiResponse

}
