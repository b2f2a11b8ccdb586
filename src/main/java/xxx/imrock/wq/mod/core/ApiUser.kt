/*
 * Gson model of a user whose convert builds a User, replacing a missing account code or nickname
 * with an empty string.
 */
package xxx.imrock.wq.mod.core

import androidx.annotation.Keep
import app.model.journal.Converter
import app.model.journal.User
import com.google.gson.annotations.SerializedName

/**
 * 用户
 */
@Keep
data class ApiUser(
        @SerializedName("account_code") val id: String?,
        @SerializedName("nick_name") val nickname: String?
): Converter<User> {
    override fun convert(): User = User(
            id ?: "",
            nickname ?: ""
    )
}
