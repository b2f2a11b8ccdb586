/*
 * Gson model of one comment, with its author and replied-to user, that turns itself into the app's
 * Comment model.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import app.diary.model.Comment
import app.model.journal.Converter
import app.model.journal.User
import com.google.gson.annotations.SerializedName
import xxx.imrock.wq.mod.core.ApiUser

@Keep
data class ApiComment(
    @SerializedName("comment_code")
    val id: String?,
    @SerializedName("comment_userinfo")
    val author: ApiUser?,
    @SerializedName("replied_userinfo")
    val replier: ApiUser?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("create_time_f")
    val time: String?
) : Converter<Comment> {
    /**
     * Missing strings become empty and a missing author or replier becomes User.EMPTY, so no null
     * reaches Comment.
     */
    override fun convert(): Comment {
        return Comment(
            id.orEmpty(),
            author?.convert() ?: User.EMPTY,
            replier?.convert() ?: User.EMPTY,
            content.orEmpty(),
            time.orEmpty()
        )
    }
}
