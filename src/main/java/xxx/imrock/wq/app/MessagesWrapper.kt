/*
 * A Gson-mapped page of received messages; either field is null when it is absent from the JSON.
 */
package xxx.imrock.wq.app

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MessagesWrapper(
    @SerializedName("page")
    val apiPage: Int?,
    @SerializedName("receive_list")
    val apiMessages: List<ApiMessage>?
)
