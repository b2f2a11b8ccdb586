/*
 * Gson model of one received notice, with every field optional, converted to the app's Message.
 */
package xxx.imrock.wq.app

import androidx.annotation.Keep
import app.message.Message
import app.model.journal.Converter
import app.model.journal.User
import com.google.gson.annotations.SerializedName
import xxx.imrock.wq.mod.core.ApiUser

/**
 * 收到的通知
 */
@Keep
data class ApiMessage(
    @SerializedName("notice_code") val id: String?,
    @SerializedName("notice_type") val typeId: Int?,
    @SerializedName("from_userinfo") val fromUser: ApiUser?,
    @SerializedName("to_userinfo") val toUser: ApiUser?,
    @SerializedName("content") val content: String?,
    @SerializedName("create_time_f") val timeStr: String?,
    @SerializedName("jump_page") val pagePath: String?,
    @SerializedName("jump_string") val paramStr: String?
) : Converter<Message> {
    /**
     * Absent values become empty strings, 0 or User.EMPTY, so no null is passed to Message; a
     * notice with no notice_type converts with type 0.
     */
    override fun convert() = Message(
        id ?: "",
        typeId ?: 0,
        fromUser?.convert() ?: User.EMPTY,
        toUser?.convert() ?: User.EMPTY,
        content ?: "",
        timeStr ?: "",
        pagePath ?: "",
        paramStr ?: ""
    )
}

/**
 * One Message per notice, in list order.
 */
fun List<ApiMessage>.toMessages() = map { it.convert() }
